/*
 * Reads a FlatBuffers root table holding a vector of TagEntry tables, opened with getRootAsTagList
 * and read by index.
 */
package com.android.library.chathistory.entities.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TagList extends com.google.flatbuffers.Table {

  public static TagList getRootAsTagList(ByteBuffer byteBuffer) {
    TagList tagList = new TagList();
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    tagList.bb_pos = byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position();
    tagList.bb = byteBuffer;
    return tagList;
  }

  /**
   * Element i sits 4*i bytes into the vector and holds an offset that __indirect follows to its
   * tag table. With no vector, the result is null.
   */
  public final TagEntry getTag(int i) {
    TagEntry tagEntry = new TagEntry();
    int offset = __offset(4);
    if (offset != 0) {
      return tagEntry.init(__indirect(__vector(offset) + (i * 4)), this.bb);
    }
    return null;
  }

  /**
   * An absent vector counts as zero tags.
   */
  public final int getTagsLength() {
    int offset = __offset(4);
    if (offset != 0) {
      return __vector_len(offset);
    }
    return 0;
  }
}
