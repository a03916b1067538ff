package com.android.library.chathistory.entities.records;

import java.nio.ByteBuffer;

public final class TagEntry extends com.google.a.a_2 {
  public final TagEntry init(int i, ByteBuffer byteBuffer) {
    this.b = i;
    this.c = byteBuffer;
    return this;
  }

  public final int getIndex() {
    int offset = b(4);
    return offset != 0 ? this.c.getInt(offset + this.b) : 0;
  }

  public final String getLabel() {
    int offset = b(6);
    if (offset != 0) {
      return d(offset + this.b);
    }
    return null;
  }
}
