/*
 * Sends in-process broadcasts through LocalBroadcastManager. Each method uses a fixed action
 * string, and all but the reload signal attach one extra under a fixed key, so receivers must
 * register for the same action and read that exact key.
 */
package com.evrevex.common.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.android.library.chathistory.entities.Message;
import com.evrevex.communication.mms.ImageSelectModel;

public final class BroadcastSender {
    /**
     * Carries no extras; receivers only learn that messages should be reloaded.
     */
    public static void sendReloadMessages(Context context) {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("action_reload_messages"));
    }

    /**
     * putExtra accepts the model only because ImageSelectModel is Parcelable or Serializable.
     */
    public static void sendImageModel(Context context, ImageSelectModel imageSelectModel) {
        Intent intent = new Intent("action_send_image_model");
        intent.putExtra("extra_send_image_model", imageSelectModel);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendMessage(Context context, Message message) {
        Intent intent = new Intent("action_send_message");
        intent.putExtra("extra_send_message", message);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void sendConversationTag(Context context, String conversationTag) {
        Intent intent = new Intent("action_conversation_tag");
        intent.putExtra("extra_conversation_tag", conversationTag);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
