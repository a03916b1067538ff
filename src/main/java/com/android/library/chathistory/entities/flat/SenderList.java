package com.android.library.chathistory.entities.flat;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class SenderList extends com.google.flatbuffers.Table {

  public static SenderList getRootAsSenderList(ByteBuffer byteBuffer) {
    SenderList senderList = new SenderList();
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    // __reset also reads the vtable that __offset needs
    senderList.__reset(byteBuffer.getInt(byteBuffer.position()) + byteBuffer.position(), byteBuffer);
    return senderList;
  }

  public final SenderEntry getEntry(int i) {
    SenderEntry senderEntry = new SenderEntry();
    int offset = __offset(4);
    if (offset != 0) {
      return senderEntry.init(__indirect(__vector(offset) + (i * 4)), this.bb);
    }
    return null;
  }

  public final int getEntriesLength() {
    int offset = __offset(4);
    if (offset != 0) {
      return __vector_len(offset);
    }
    return 0;
  }
}
