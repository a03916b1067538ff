/*
 * Keeps the signed-in user's credentials and a running message counter, both backed by
 * ChatAppPrefUtils, and forwards roster, message and group requests to ChatController, which it
 * creates on first use in makeSureUserHasRegistered. It also acts as the HTTP callback for
 * registration. A success saves the credentials and starts connecting, while an error or failure
 * clears them. Either way the result is reported to the pending UserRegisterListener, which is
 * then dropped so it is notified only once.
 */
package com.android.library.chatapp;

import android.content.Context;

import com.android.apps.config.util.CLog;
import com.android.library.chatapp.listener.GroupCreatedListener;
import com.android.library.chatapp.listener.RosterLoadListener;
import com.android.library.chatapp.listener.UserRegisterListener;
import com.android.library.chatapp.model.ChatMessage;
import com.android.library.chatapp.model.RosterItem;
import com.android.library.chatapp.utils.ChatAppPrefUtils;
import com.android.library.chatapp.utils.ChatLibConstants;
import com.android.library.http.HTTPLibrary;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.List;

import retrofit2.Response;

/**
 * Handles when user registration need to be done and handles all callbacks of sending message to server
 */

public class ChatLibManager implements HTTPLibrary.ApiCallback {

    /**
     * Request id that onSuccess and onError compare against; onFailure does not check it.
     */
    public static final int REQUEST_REGISTER = 100;
    public static final String TAG = "ChatLibManager";

    private ChatLibManager(){}
    /**
     * Loads the credentials and the counter from preferences; the field initialiser messageCount =
     * 0 runs before this body, so the stored count wins.
     */
    private ChatLibManager(Context context){
        this.context = context;
        username = ChatAppPrefUtils.getInstance(context).getUsername();
        password = ChatAppPrefUtils.getInstance(context).getUserpassword();
        messageCount = ChatAppPrefUtils.getInstance(context).getMessageCount();
    }

    public int messageCount = 0;
    private static ChatLibManager library = null;
    private Context context;
    private String username;
    private String password;
    private UserRegisterListener listener;
    private ChatController xmpp;

    /**
     * Not synchronized; the first context is kept and later contexts are ignored.
     */
    public static ChatLibManager getInstance(Context context){
        if(context == null) throw new IllegalArgumentException("Context must not be null.");
        if(library == null){
            library = new ChatLibManager(context);
        }
        return library;
    }

    /**
     * Increments before returning; for example, a counter of 5 returns 6 and, when updateToStorage
     * is true, saves 6.
     */
    public int getMessageCount(boolean updateToStorage){
        messageCount++;
        if(updateToStorage) updateMessageCount();
        return messageCount;
    }

    /**
     * Saves the current counter without incrementing it; ChatController calls this before each
     * send.
     */
    public void updateMessageCount(){
        ChatAppPrefUtils.getInstance(context).saveMessageCount(messageCount);
    }

    public String getUserName(){ return username;}

    /**
     * Ensures credentials are present and creates the chat controller if needed
     */

    private void makeSureUserHasRegistered() {
        // Throws when credentials are missing, as after a failed registration cleared them. The
        // controller is created only once, and if ChatController already exists its first
        // credentials are kept.
        if(username == null || password == null) throw new NullPointerException("Username or password cannot be null");
        if(xmpp == null)xmpp = ChatController.getInstance(context.getApplicationContext(),ChatLibConstants.ServerConstants.DOMAIN ,username,password);
    }

    private void login(){
        makeSureUserHasRegistered();
        // Only connects; login follows from the controller's connected callback.
        xmpp.connect();
    }

    /**
     * @param list
    method to update roster by sending list to server using smack / xmpp
    */
    public void updateRoster(List<RosterItem> list, RosterLoadListener listener){
        makeSureUserHasRegistered();
        xmpp.updateRoster(list, listener);
    }

    public void sendMessageInBackground(String msgId, String message, String to, ChatMessage.MESSAGE_TYPE type, long timeStamp)throws NullPointerException{
        makeSureUserHasRegistered();
        ChatMessage data = new ChatMessage(msgId);
        data.setBody(message);
        data.setMessageType(type);
        data.setReceiver(to);
        // The sender comes from preferences, not from the username field, so the two can differ
        // after a failed registration cleared the field.
        data.setSender(ChatAppPrefUtils.getInstance(context).getUsername());
        data.setTimestamp(timeStamp);
        xmpp.sendMessage(data);
    }

    public void createGroup(String groupId, String groupName, String groupDescription, List<RosterItem> list, GroupCreatedListener listener){
        makeSureUserHasRegistered();
        // An empty member list is rejected, while a null list throws NullPointerException from
        // size() instead.
        if(groupId == null || groupName == null || list.size()<=0) throw new IllegalArgumentException("groupId or groupname cannot be null and there must be atleast one user in group");
        xmpp.createGroup(groupId, groupName, groupDescription, list, listener);
    }

    /**
     * Handles success case of network call
     */
    @Override
    public void onSuccess(int requestId, Response<JsonElement> response) {
        CLog.log(TAG, "onSuccess: ");
        if (listener != null && requestId == REQUEST_REGISTER) {
            // The credentials are persisted, then login builds the controller from the in-memory
            // fields and connects; the listener is cleared after notifying.
            ChatAppPrefUtils.getInstance(context).saveUsername(username);
            ChatAppPrefUtils.getInstance(context).saveUserpassword(password);
            login();
            listener.onRegisterSucessfull("Success");
            listener = null;
        }

    }

    @Override
    public void onError(int requestId, Response<JsonElement> response) {
        try {
            // errorBody().string() reads the error body; an IOException while reading it is only
            // printed.
            CLog.log(TAG, "onError: "+response.errorBody().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (listener != null && requestId == REQUEST_REGISTER) {
            username = null;
            password = null;
            listener.onRegisterFailure("Error");
            listener = null;
        }
    }

    @Override
    public void onFailure(Throwable t) {
        CLog.log(TAG, "onFailure: ");
        // Any transport failure counts as a registration failure whatever the request id, and it
        // clears the in-memory credentials.
        if (listener != null){
            username = null;
            password = null;
            listener.onRegisterFailure("Fail");
            listener = null;
        }
    }
}
