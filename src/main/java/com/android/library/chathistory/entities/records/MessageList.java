/*
 * Reads a FlatBuffers root table whose first field is a vector of MessageRecord tables, giving
 * indexed access and a count straight from the buffer.
 */
package com.android.library.chathistory.entities.records;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class MessageList extends com.google.flatbuffers.Table {

  public static MessageList getRootAsMessageList(ByteBuffer _bb) {
    MessageList instance = new MessageList();
    _bb.order(ByteOrder.LITTLE_ENDIAN);
    // The stored root offset is relative to the buffer's position: position 0 holding 12 puts the
    // table at byte 12.
    instance.bb_pos = _bb.getInt(_bb.position()) + _bb.position();
    instance.bb = _bb;
    return instance;
  }
  public final MessageRecord getMessage(int j) {
    MessageRecord obj = new MessageRecord();
  int o = __offset(4);
  if (o != 0) {
    obj.init(__indirect(__vector(o) + j * 4), bb);
  } else {
    obj = null;
  }
  return obj;
  }
  public final int getMessagesLength() { int o = __offset(4); return o != 0 ? __vector_len(o) : 0; }
}
