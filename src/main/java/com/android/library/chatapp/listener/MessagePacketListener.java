/*
 * Callback interface where two methods take a message id string and one takes a Smack Message.
 */
package com.android.library.chatapp.listener;

import org.jivesoftware.smack.packet.Message;

public interface MessagePacketListener {

    void onMessageSentToServer(String messageId);
    void onMessageSentToReceiver(String messageId);
    void onNewMessageReceived(Message message);

}
