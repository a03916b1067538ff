package com.android.library.chathistory.entities.records;

import java.nio.ByteBuffer;

public final class MessageRecord extends com.google.a.a_2 {
  public final void init(int _i, ByteBuffer _bb) {
    b = _i;
    c = _bb;
  }
  public final int getId() { int o = b(4); return o != 0 ? c.getInt(o + b) : 0; }

  public final String getUuid() { int o = b(6); return o != 0 ? d(o + b) : null; }

  public final String getConversationUuid() { int o = b(8); return o != 0 ? d(o + b) : null; }

  public final String getSenderUuid() { int o = b(10); return o != 0 ? d(o + b) : null; }

  public final String getRecipientUuid() { int o = b(12); return o != 0 ? d(o + b) : null; }

  public final int getStatus() { int o = b(14); return o != 0 ? c.getInt(o + b) : 0; }

}
