package com.android.library.chatapp;

import android.app.Service;
import android.content.Intent;

import com.android.library.chatapp.listener.RosterLoadListener;
import com.android.library.chatapp.model.ChatMessage;
import com.android.library.chatapp.model.RosterItem;
import com.android.library.chatapp.utils.ChatAppPrefUtils;
import com.android.library.chatapp.utils.ChatLibConstants;

import java.util.List;

/**
 * Service that creates the chat controller for the stored user, keeps it connected and receives its callbacks
 */

public abstract class ChatService extends Service implements CallbacksToParent {

    protected String username;
    private ChatController controller;

    @Override
    public void onCreate() {
        super.onCreate();
        connect();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || intent.getBooleanExtra("extra_connect", true)) connect();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (controller != null) {
            controller.disconnect();
            ChatController.instance = null;
            controller = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the controller once the user's credentials are stored and connects it
     */

    private void connect() {
        if (controller == null) {
            String name = ChatAppPrefUtils.getInstance(this).getUsername();
            String password = ChatAppPrefUtils.getInstance(this).getUserpassword();
            if (name == null || password == null) return;
            username = name;
            controller = ChatController.getInstance(this, ChatLibConstants.ServerConstants.DOMAIN, username, password);
        }
        controller.connect();
    }

    public ChatController getController() {
        return controller;
    }

    public void updateRoster(List<RosterItem> list, RosterLoadListener listener) {
        controller.updateRoster(list, listener);
    }

    public void addUsersToRoster(List<RosterItem> list, RosterLoadListener listener) {
        controller.addUsersToRoster(list, listener);
    }

    public ChatMessage sendMessage(String destinationAddress, String message, ChatMessage.MESSAGE_TYPE type) {
        ChatMessage chatMessage = new ChatMessage(getApplicationContext(), username, destinationAddress, message, type);
        controller.sendMessage(chatMessage);
        return chatMessage;
    }
}
