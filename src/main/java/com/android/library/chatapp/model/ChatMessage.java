/*
 * Models one chat message that can be built locally with a generated id or rebuilt from JSON
 * through Gson. Equality and hashing use only the message id, so two instances with the same id
 * count as one message in sets and maps. The full constructor stamps the current time and derives
 * the id from the type, a count and a user name taken from ChatLibManager, and the body length.
 */
package com.android.library.chatapp.model;

import android.content.Context;

import com.android.library.chatapp.ChatLibManager;
import com.android.library.chatapp.utils.ChatAppPrefUtils;
import com.google.gson.Gson;

public class ChatMessage {

    // sender
    private String sender;
    // receiver
    private String receiver;
    // message body
    private String body;
    // MESSAGE TYPE
    MESSAGE_TYPE messageType;
    // time of message.
    private long timestamp;
    // message id
    private String msgid;

    /**
     * Sets only the id and leaves the other fields null or zero. That is enough for equals and
     * hashCode, which read only msgid, so msgid must be non-null for them.
     */
    public ChatMessage(String msgid) {
        this.msgid = msgid;
    }

    public ChatMessage(Context context, String sender, String receiver, String body, MESSAGE_TYPE messageType) {
        this.sender = sender;
        this.receiver = receiver;
        this.body = body;
        this.messageType = messageType;
        // Type and body are assigned before this call because generateMessageId reads both; a null
        // type or body would throw there.
        this.timestamp = System.currentTimeMillis();
        this.msgid = generateMessageId(context);
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    /**
     * Compares the sender with the user name saved in preferences. The sender must be non-null,
     * and if no name has been saved the result is false.
     */
    public boolean isMine(Context context) {
        return (sender.equals(ChatAppPrefUtils.getInstance(context).getUsername()));
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public void setMessageType(MESSAGE_TYPE messageType) {
        this.messageType = messageType;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getBody() {
        return body;
    }

    public String getSender() {
        return sender;
    }

    public String getReceiver() {
        return receiver;
    }

    public String getMsgid() {
        return msgid;
    }

    public MESSAGE_TYPE getMessageType() {
        return messageType;
    }

    /**
     * Gson writes every field, including timestamp, which has no getter, and writes the enum as
     * its constant name.
     */
    public static String toJson(ChatMessage message) {
        Gson jsonConverter = new Gson();
        return jsonConverter.toJson(message);
    }

    public static ChatMessage fromJson(String json) {
        Gson jsonConverter = new Gson();
        return jsonConverter.fromJson(json, ChatMessage.class);
    }

    // message id format will be like
    // TYPEPREFIX_TOTALMESSAGECOUNT_USERNAME_LENGTHOFBODY
    private String generateMessageId(Context context) {
        StringBuilder sb = new StringBuilder();
        switch (messageType) {
            case INDIVIDUAL:
                sb.append("i");
                break;
            case GROUP:
                sb.append("g");
                break;
            case HEADER:
                sb.append("h");
                break;
        }
        // Example: a GROUP message with body "hello", a count of 7 and user name u1 gives
        // "g_7_u1_5".
        sb.append("_").append(ChatLibManager.getInstance(context).getMessageCount(true) + "_").append(ChatLibManager.getInstance(context).getUserName() + "_").append(body.length());
        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        boolean result;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            ChatMessage that = (ChatMessage) o;
            result = this.msgid.equals(that.msgid);
        } else
            result = false;
        return result;
    }

    @Override
    public int hashCode() {
        return msgid.hashCode();
    }

    @Override
    public String toString() {
        return "ChatMessage{" +
                "body='" + body + '\'' +
                ", sender='" + sender + '\'' +
                ", receiver='" + receiver + '\'' +
                ", msgid='" + msgid + '\'' +
                ", messageType=" + messageType +
                ", timestamp=" + timestamp +
                '}';
    }

    public enum MESSAGE_TYPE {
        INDIVIDUAL,
        GROUP,
        HEADER
    }
}
