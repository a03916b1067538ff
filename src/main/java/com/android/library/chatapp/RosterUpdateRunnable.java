package com.android.library.chatapp;

import com.android.library.chatapp.listener.RosterLoadListener;
import com.android.library.chatapp.model.RosterItem;
import com.android.library.chatapp.utils.ChatLibConstants;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jxmpp.util.XmppStringUtils;

/**
 * Applies the given roster changes on the server, then hands the user's roster to the listener
 */

public class RosterUpdateRunnable implements Runnable {

    private final XMPPConnection connection;
    private final List<RosterItem> list;
    private final RosterLoadListener listener;

    public RosterUpdateRunnable(XMPPConnection connection, List<RosterItem> list, RosterLoadListener listener) {
        this.connection = connection;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public void run() {
        try {
            Roster roster = Roster.getInstanceFor(connection);
            if (!roster.isLoaded()) roster.reloadAndWait();
            if (list != null) {
                for (RosterItem item : list) {
                    String jid = item.getUserId().contains("@") ? item.getUserId() : item.getUserId() + "@" + ChatLibConstants.ServerConstants.DOMAIN;
                    RosterEntry entry = roster.getEntry(jid);
                    switch (item.getAction()) {
                        case ADD:
                            roster.createEntry(jid, item.getName(), null);
                            if (listener != null) listener.onContactAdded(item.getUserId());
                            break;
                        case DELETE:
                            if (entry != null) roster.removeEntry(entry);
                            break;
                        case UPDATE:
                            if (entry != null) entry.setName(item.getName());
                            break;
                        default:
                            break;
                    }
                }
            }
            List<RosterItem> rosterItems = new ArrayList<>();
            for (RosterEntry entry : roster.getEntries()) {
                rosterItems.add(new RosterItem(XmppStringUtils.parseLocalpart(entry.getUser()), entry.getName(), RosterItem.ACTION.NONE));
            }
            if (listener != null) listener.onRosterLoadedSuccessfully(rosterItems);
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) listener.onRosterLoadingFailed();
        }
    }
}
