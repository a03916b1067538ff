package com.android.library.chathistory.entities.flat;

import java.nio.ByteBuffer;

public final class Brand extends com.google.flatbuffers.Table {
  public final Brand init(int i, ByteBuffer byteBuffer) {
    __reset(i, byteBuffer);
    return this;
  }

  public final int getId() {
    int offset = __offset(4);
    return offset != 0 ? this.bb.getInt(offset + this.bb_pos) : 0;
  }

  public final String getGroupName() {
    int offset = __offset(6);
    if (offset != 0) {
      return __string(offset + this.bb_pos);
    }
    return null;
  }

  public final String getCategory() {
    int offset = __offset(8);
    if (offset != 0) {
      return __string(offset + this.bb_pos);
    }
    return null;
  }

  public final int getCategoryId() {
    int offset = __offset(10);
    return offset != 0 ? this.bb.getInt(offset + this.bb_pos) : 0;
  }

  public final String getIcon() {
    int offset = __offset(12);
    if (offset != 0) {
      return __string(offset + this.bb_pos);
    }
    return null;
  }

  public final String getPhoneNumber() {
    int offset = __offset(14);
    if (offset != 0) {
      return __string(offset + this.bb_pos);
    }
    return null;
  }
}
