/*
 * Reads a tag table in place, returning an integer index and a label, or 0 or null when a field is
 * absent.
 */
package com.android.library.chathistory.entities.records;

import java.nio.ByteBuffer;

public final class TagEntry extends com.google.flatbuffers.Table {
  /**
   * Returns this so TagList.getTag can chain it.
   */
  public final TagEntry init(int i, ByteBuffer byteBuffer) {
    this.bb_pos = i;
    this.bb = byteBuffer;
    return this;
  }

  public final int getIndex() {
    int offset = __offset(4);
    return offset != 0 ? this.bb.getInt(offset + this.bb_pos) : 0;
  }

  public final String getLabel() {
    int offset = __offset(6);
    if (offset != 0) {
      return __string(offset + this.bb_pos);
    }
    return null;
  }
}
