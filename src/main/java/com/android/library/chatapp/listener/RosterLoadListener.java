/*
 * Callbacks for a roster load that succeeds with its items or fails, and for a newly added contact
 * address.
 */
package com.android.library.chatapp.listener;

import com.android.library.chatapp.model.RosterItem;

import java.util.List;

public interface RosterLoadListener {

    void onRosterLoadedSuccessfully(List<RosterItem> rosterItems);
    void onRosterLoadingFailed();
    void onContactAdded(String address);

}
