/*
 * Receives Smack events for sent stanzas, delivery receipts, one-to-one messages and group
 * messages, and turns each into a server-acknowledged, recipient-acknowledged or new-message call
 * on one MessagePacketListener. Every entry point first drops anything whose sender contains
 * "admin@" plus the configured domain. When no MessagePacketListener is set, events are only
 * logged. A separate static helper turns ChatMessage updates into intent broadcasts.
 */
package com.android.library.chatapp.listener;

import android.content.Context;
import android.content.Intent;

import com.android.apps.config.util.CLog;
import com.android.library.chatapp.ChatController;
import com.android.library.chatapp.model.ChatMessage;
import com.android.library.chatapp.utils.ChatLibConstants;
import com.android.library.chatapp.utils.ChatLibUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;

public class MessageListener implements org.jivesoftware.smack.MessageListener,StanzaListener, ChatMessageListener, ReceiptReceivedListener {

    WeakReference<Context> contextWeakReference;
    Gson gson;
    /**
     * Optional receiver set through setMessagePacketListener; while it is null, events are logged
     * and then discarded.
     */
    MessagePacketListener messagePacketListener;

    public MessageListener(Context context) {
        this.contextWeakReference = new WeakReference<Context>(context);
        gson = new Gson();

    }

    public void setMessagePacketListener(MessagePacketListener messagePacketListener) {
        this.messagePacketListener = messagePacketListener;
    }


    /**
     * Only Message stanzas are reported, by stanza id, as having reached the server.
     */
    @Override
    public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
        if (packet!=null) {
            CLog.info("ChatLibManager", "addStanzaAcknowledgedListener: processPacket: " + packet.toString());
        }
        if (packet instanceof  Message){
            try {
                final Message message = (Message) packet;
                // Substring match, so "admin@<domain>/phone" is filtered as well as the bare
                // address; a null sender is never filtered.
                if (message.getFrom()!=null && message.getFrom().contains("admin@" + ChatLibConstants.ServerConstants.DOMAIN)){
                    // ignore admins message
                } else {
                    CLog.info("ChatLibManager", "addStanzaAcknowledgedListener: processPacket: " + packet.toString());
                    if (messagePacketListener!=null){
                        messagePacketListener.onMessageSentToServer(packet.getStanzaId());
                    }
                }

            } catch (Exception e){
                // Exceptions from the callback are printed and not rethrown to Smack.
                e.printStackTrace();
            }
        }
    }

    /**
     * RECEIVE sends the whole message as JSON under "message", while SENT and ACKNOWLEDGE send
     * only the id under "message_id". A null message or any other type sends nothing.
     */
    public static void sendMessageBroadcast(Context context, ChatController.BROADCAST_TYPE type, ChatMessage chatMessage) {
        if (chatMessage!=null) {
            CLog.info("ChatLibManager", "sendMessageBroadcast: chatType:" + type + " message:" + chatMessage.toString());
            if (type == ChatController.BROADCAST_TYPE.RECEIVE) {
                ChatLibUtils.sendBrodcast(context, true, new Intent("action_ack_received").putExtra("message", ChatMessage.toJson(chatMessage)));

            } else if (type == ChatController.BROADCAST_TYPE.SENT) {
                ChatLibUtils.sendBrodcast(context, true, new Intent("action_message_received_on_server").putExtra("message_id", chatMessage.getMsgid()));
            } else if (type == ChatController.BROADCAST_TYPE.ACKNOWLEDGE) {
                ChatLibUtils.sendBrodcast(context, true, new Intent("action_message_received_to_recipient").putExtra("message_id", chatMessage.getMsgid()));
            }
        }
    }

    /**
     * The receiptId is reported as the id of the message that reached its recipient; a null
     * receiptId is ignored.
     */
    @Override
    public void onReceiptReceived(String fromJid, String toJid, String receiptId, Stanza packet) {
        CLog.info("ChatLibManager", "onReceiptReceived: " + receiptId+ " packet:" + packet);
        if (packet.getFrom()!=null && packet.getFrom().contains("admin@" + ChatLibConstants.ServerConstants.DOMAIN)){
            // ignore admins message
        } else {
            if (messagePacketListener!=null && receiptId!=null){
                messagePacketListener.onMessageSentToReceiver(receiptId);
            }
        }
    }

    /**
     * One-to-one path: only type chat with a non-null body is forwarded, so body-less messages are
     * dropped.
     */
    @Override
    public void processMessage(Chat chat, Message message) {
        CLog.info("ChatLibManager", "processMessage: message:" + message);

        if (message.getFrom()!=null && message.getFrom().contains("admin@" + ChatLibConstants.ServerConstants.DOMAIN)){
            // ignore admins message

        } else {
            if (message.getType() == Message.Type.chat) {
                if (message.getBody() != null) {
                    try {
                        Message finalMessage = message;
                        if (messagePacketListener!=null) {
                            messagePacketListener.onNewMessageReceived(finalMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        }

    }

    /**
     * Group path: only groupchat messages with a body are passed on, through the same
     * onNewMessageReceived as one-to-one messages, so the receiver must tell them apart by type.
     */
    @Override
    public void processMessage(Message message) {
        CLog.info("ChatLibManager", "processMessage: group message:" + message);
        if (message.getFrom()!=null && message.getFrom().contains("admin@" + ChatLibConstants.ServerConstants.DOMAIN)){
            // ignore admins message

        } else {
            if (message.getType() == Message.Type.groupchat) {
                if (message.getBody() != null) {
                    try {
                        Message finalMessage = message;
                        if (messagePacketListener!=null) {
                            messagePacketListener.onNewMessageReceived(finalMessage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
