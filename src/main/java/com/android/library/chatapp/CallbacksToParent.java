/*
 * Callbacks that the chat controller fires on connection lifecycle events and on server
 * roster-sync notifications.
 */
package com.android.library.chatapp;

public interface CallbacksToParent {
    public void onConnected();
    public void onAuthenticated();
    public void connectionClosed();
    public void reconnectSucessfull();
    public void syncRoster();
}
