package com.android.library.chathistory.entities.flat;

import java.nio.ByteBuffer;

public final class SenderEntry extends com.google.flatbuffers.Table {
  public final SenderEntry init(int i, ByteBuffer byteBuffer) {
    __reset(i, byteBuffer);
    return this;
  }

  public final String getName() {
    int offset = __offset(4);
    if (offset != 0) {
      return __string(offset + this.bb_pos);
    }
    return null;
  }

  public final int getId() {
    int offset = __offset(6);
    return offset != 0 ? this.bb.getInt(offset + this.bb_pos) : 0;
  }
}
