/*
 * Roster change listener that only logs: each added, updated or deleted address gets its own log
 * line, and presence changes are ignored.
 */
package com.android.library.chatapp.listener;

import android.content.Context;

import com.android.apps.config.util.CLog;

import java.lang.ref.WeakReference;
import java.util.Collection;

import org.jivesoftware.smack.packet.Presence;

public class RosterListener implements org.jivesoftware.smack.roster.RosterListener {

    private static final String TAG = "RosterListener";
    WeakReference<Context> context;

    public RosterListener(Context context){
        this.context = new WeakReference<Context>(context);
    }
    @Override
    public void entriesAdded(Collection<String> addresses) {
        // An empty collection produces no log output.
        for (String address : addresses){
            CLog.info(TAG, "entriesAdded: " + address);
        }
    }

    @Override
    public void entriesUpdated(Collection<String> addresses) {
        for (String address : addresses){
            CLog.info(TAG, "entriesUpdated: " + address);
        }
    }

    @Override
    public void entriesDeleted(Collection<String> addresses) {
        for (String address : addresses){
            CLog.info(TAG, "entriesDeleted: " + address);
        }
    }

    /**
     * Presence updates are accepted and discarded without logging.
     */
    @Override
    public void presenceChanged(Presence presence) {

    }


}
