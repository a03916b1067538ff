/*
 * Base activity that keeps a chat service connection bound while the activity is started and
 * forwards messaging, roster and channel requests to that service. The connection is built in
 * onCreate, bound in onStart and unbound in onStop. Each forwarding method dereferences
 * getService() directly, so it belongs between onStart and onStop.
 */
package com.android.library.chatapp.activity;

import android.app.Activity;
import android.os.Bundle;

import com.android.library.chatapp.ChatServiceConnection;
import com.android.library.chatapp.listener.GetChannelsListener;
import com.android.library.chatapp.listener.RosterLoadListener;
import com.android.library.chatapp.model.ChatMessage;
import com.android.library.chatapp.model.RosterItem;

import java.util.List;
import java.util.Set;

public abstract class ChatLibActivity extends Activity {

    /**
     * Created once per activity instance and reused by every later start/stop cycle.
     */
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
     * Returns the ChatMessage the service builds for the outgoing text; the type is passed through
     * unchanged.
     */
    public ChatMessage sendMessage(String destinationAddress, String message,ChatMessage.MESSAGE_TYPE type) {
        return serviceConnection.getService().sendMessage(destinationAddress, message, type);
    }

    protected void updateRoster(List<RosterItem> rosterItemList,RosterLoadListener rosterLoadListener){
        serviceConnection.getService().updateRoster(rosterItemList,rosterLoadListener);
    }

    /**
     * Channel calls go through the service's controller rather than the service itself, and the
     * listener is handed on unchanged.
     */
    protected void getChannelsList(GetChannelsListener listener){
        serviceConnection.getService().getController().getChannelsList(listener);
    }

    protected void subscribeToChannels(Set<String> channels){
        serviceConnection.getService().getController().subscribeToChannels(channels);
    }
}
