package com.android.library.chathistory.entities.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MessageList extends com.google.a.a_2 {

  public static MessageList getRootAsMessageList(ByteBuffer _bb) {
    MessageList instance = new MessageList();
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    instance.b = _bb.getInt(_bb.position()) + _bb.position();
    instance.c = _bb;
    return instance;
  }
  public final MessageRecord getMessage(int j) {
    MessageRecord obj = new MessageRecord();
  int o = b(4);
  if (o != 0) {
    obj.init(c(f(o) + j * 4), c);
  } else {
    obj = null;
  }
  return obj;
  }
  public final int getMessagesLength() { int o = b(4); return o != 0 ? e(o) : 0; }
}
