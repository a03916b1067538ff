/*
 * Base activity that connects a screen to the chat service only when a username and password are
 * stored. onCreate reads the credentials once and registers with the chat history database.
 * onStart binds the service and onStop unbinds it, both only when IM is enabled. When the binding
 * completes, subclasses are told through imActivated and the controller's presence is sent.
 */
package com.android.library.chatlib.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.android.library.chatapp.ChatController;
import com.android.library.chatapp.utils.ChatAppPrefUtils;
import com.android.library.chathistory.ChatHistoryListener;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chatlib.CommunicationService;
import com.android.library.chatlib.CommunicationServiceConnection;

/*
*      This class should be extended by the activity for which
*      chat client is needed to be initated
 */
public abstract class CommunicationAppCompatActivity extends AppCompatActivity implements ChatHistoryListener, CommunicationServiceConnection.ServiceConnectionStatus {
    private CommunicationServiceConnection serviceConnection;
    /**
     * Set once in onCreate and never cleared, so credentials saved while the activity is alive
     * take effect only on the next onCreate.
     */
    private boolean isImEnable = false;
    /**
     * Static, so it is shared by every subclass instance: true from onResume until onPause of
     * whichever chat activity ran last.
     */
    public static boolean isForeground = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        serviceConnection = new CommunicationServiceConnection(this);
        String username = ChatAppPrefUtils.getInstance(this).getUsername();
        String password = ChatAppPrefUtils.getInstance(this).getUserpassword();
        // Both values must be non-null; an empty string still counts as a stored credential.
        if (username != null && password != null) {
            isImEnable = true;
        }
        ChatHistoryDatabase.getInstance(this).addListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        isForeground = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isForeground = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding is paired with the unbind in onStop, so the connection lives only while the
        // activity is visible.
        if (isImEnable) {
            serviceConnection.doBindService(this);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        if (isImEnable) {
            serviceConnection.doUnbindService(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns whatever the connection currently holds, so it depends on the service having been
     * bound in onStart.
     */
    protected CommunicationService getService() {
        return serviceConnection.getService();
    }

    @Override
    public void serviceConnected() {
        // IM is only activated when stored credentials exist
        if (isImEnable) {
            imActivated(true);
        }
        // Presence is sent after imActivated, and only when the service already has a controller.
        ChatController controller = getService().getController();
        if (controller != null) {
            controller.sendPresence();
        }

    }

    @Override
    public void serviceDisConnected() {
        // Subclasses hear about a disconnect even if they were never activated.
        imActivated(false);
    }

    /**
     * Called with true after a successful bind when IM is enabled, and with false on disconnect.
     */
    public abstract void imActivated(boolean isActive);
}
