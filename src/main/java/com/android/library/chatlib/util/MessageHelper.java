/*
 * Converts between chat history Message entities and XMPP packets, and looks up a conversation id
 * in the SMS/MMS threads provider. generateMessagePacket turns an outgoing entity into a packet.
 * generateMessageEntity turns an incoming packet into an unread history entity.
 */
package com.android.library.chatlib.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.library.chatapp.ChatLibManager;

import org.jivesoftware.smack.packet.Message;

public class MessageHelper {

    public static Message generateMessagePacket(Context context, com.android.library.chathistory.entities.Message message) {
        Message messagePacket = new Message();
        messagePacket.setTo(message.getCounterpart());
        StringBuilder packetId = new StringBuilder();
        // Modes other than 0 and 1 leave the packet type unset and add no prefix letter.
        switch (message.getConversation().mode) {
            case 0:
                messagePacket.setType(Message.Type.chat);
                packetId.append("i");
                break;
            case 1:
                messagePacket.setType(Message.Type.groupchat);
                packetId.append("g");
                break;
        }
        // Only view type 0 copies a body; other view types produce a packet with no body.
        switch (message.getViewType()) {
            case 0:
                messagePacket.setBody(message.getBody());
                packetId.append("t");
                break;
        }
        // An existing server id is reused so that a resent message keeps its stanza id. Otherwise
        // the id is built as prefix letters + message count + user name + body length. Example:
        // mode 0, view type 0, count 5, user "bob" and body "hi" give "it5bob2".
        if (message.getServerMessageId() != null && message.getServerMessageId().length() > 0) {
            messagePacket.setStanzaId(message.getServerMessageId());
        } else {
            packetId.append(ChatLibManager.getInstance(context).getMessageCount(true));
            packetId.append(ChatLibManager.getInstance(context).getUserName());
            packetId.append(messagePacket.getBody().length());
            messagePacket.setStanzaId(packetId.toString());

        }

        return messagePacket;
    }


    public static com.android.library.chathistory.entities.Message generateMessageEntity(Context context, Message packet) {
        com.android.library.chathistory.entities.Message message = new com.android.library.chathistory.entities.Message();
        String from = packet.getFrom();
        // Drops everything from the first "@", so "alice@host/res" becomes "alice"; a sender with
        // no "@" is kept whole.
        message.setCounterpart(from.contains("@") ? from.substring(0, from.indexOf("@")) : from);
        message.setRead(false);
        // The stanza id serves as both the local uuid and the server id, so duplicate deliveries
        // of one stanza carry the same uuid.
        message.setUuid(packet.getStanzaId());
        message.setServerMessageId(packet.getStanzaId());
        message.setStatus(1);
        message.setType(1);
        message.setTimestamp(System.currentTimeMillis());
        // A packet without a body leaves the entity's body and attachment type unset.
        if (packet.getBody()!=null) {
            message.setBody(packet.getBody());
            message.setAttachmentType(0);
        }


        return message;
    }
    /**
     * Forge a conversation uuid using the Android telephony db
     * function.
     * The uuid is deterministic: for the same recipient, it
     * always returns the same uuid.
     * @param recipientString
     *            the recipient's phone number
     * @return a deterministic id for the conversation, or -1 if none was found
     */
    public static String generateConversationUuid(Context context, String recipientString) {
        // A missing thread comes back as the string "-1".
        return String.valueOf(getThreadId(context,recipientString));
    }

    private static long getThreadId(Context context, String recipientNumber) {

        // Queries the telephony threads provider with the recipient as a query parameter and asks
        // only for the _id column.
        Uri.Builder builder = Uri.parse(
                "content://mms-sms/threadID").buildUpon();

        builder.appendQueryParameter("recipient", recipientNumber);

        Uri uri = builder.build();
        Cursor cr = context.getContentResolver().query(uri,
                new String[] { "_id" }, null, null, null);
        // The cursor is closed in finally even when a row is returned early; a null cursor or no
        // rows falls through to -1.
        if (cr != null) {
            try {
                if (cr.moveToFirst()) {
                    return cr.getLong(0);
                }
            } finally {
                cr.close();
            }
        }
        return -1;
    }
}
