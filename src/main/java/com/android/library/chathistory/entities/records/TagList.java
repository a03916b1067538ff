package com.android.library.chathistory.entities.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class TagList extends com.google.a.a_2 {

  public static TagList getRootAsTagList(ByteBuffer byteBuffer) {
    TagList tagList = new TagList();
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    tagList.b = byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position();
    tagList.c = byteBuffer;
    return tagList;
  }

  public final TagEntry getTag(int i) {
    TagEntry tagEntry = new TagEntry();
    int offset = b(4);
    if (offset != 0) {
      return tagEntry.init(c(f(offset) + (i * 4)), this.c);
    }
    return null;
  }

  public final int getTagsLength() {
    int offset = b(4);
    if (offset != 0) {
      return e(offset);
    }
    return 0;
  }
}
