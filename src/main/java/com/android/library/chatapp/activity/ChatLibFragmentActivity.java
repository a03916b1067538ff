/*
 * FragmentActivity variant of the chat base activity: the connection is created once in onCreate,
 * then bound on each onStart and unbound on each onStop. sendMessage and updateRoster reach the
 * service through getService() with no check, so they belong to the started state.
 */
package com.android.library.chatapp.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.library.chatapp.ChatServiceConnection;
import com.android.library.chatapp.listener.RosterLoadListener;
import com.android.library.chatapp.model.ChatMessage;
import com.android.library.chatapp.model.RosterItem;

import java.util.List;

public class ChatLibFragmentActivity extends FragmentActivity {

    private ChatServiceConnection serviceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceConnection = new ChatServiceConnection();
    }

    @Override
    protected void onStart() {
        super.onStart();
        serviceConnection.doBindService(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        serviceConnection.doUnbindService(this);
    }
    /**
     * The result is the ChatMessage produced by the service for this destination, text and type.
     */
    public ChatMessage sendMessage(String destinationAddress, String message,ChatMessage.MESSAGE_TYPE type) {
        return serviceConnection.getService().sendMessage(destinationAddress, message, type);
    }

    protected void updateRoster(List<RosterItem> rosterItemList,RosterLoadListener rosterLoadListener){
        serviceConnection.getService().updateRoster(rosterItemList,rosterLoadListener);
    }
}
