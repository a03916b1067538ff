/*
 * Reads one message record in place from a FlatBuffers buffer. Each getter looks up its field's
 * vtable slot and returns 0 or null when that field is absent.
 */
package com.android.library.chathistory.entities.records;

import java.nio.ByteBuffer;

public final class MessageRecord extends com.google.flatbuffers.Table {
  /**
   * MessageList calls this to point the reader at each vector element.
   */
  public final void init(int _i, ByteBuffer _bb) {
    bb_pos = _i;
    bb = _bb;
  }
  public final int getId() { int o = __offset(4); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

  public final String getUuid() { int o = __offset(6); return o != 0 ? __string(o + bb_pos) : null; }

  public final String getConversationUuid() { int o = __offset(8); return o != 0 ? __string(o + bb_pos) : null; }

  public final String getSenderUuid() { int o = __offset(10); return o != 0 ? __string(o + bb_pos) : null; }

  public final String getRecipientUuid() { int o = __offset(12); return o != 0 ? __string(o + bb_pos) : null; }

  public final int getStatus() { int o = __offset(14); return o != 0 ? bb.getInt(o + bb_pos) : 0; }

}
