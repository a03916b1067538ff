/*
 * Removes the star from the selected messages. On the main thread it collects the selected rows,
 * builds a quoted, comma-separated id list, drops those messages from the adapter's list and
 * finishes the action mode. In the background it sets their star value to 0 in the store.
 * Afterwards it refreshes the list and shows the empty view when nothing is left.
 */
package com.evrevex.ui;

import android.os.AsyncTask;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.StarredMessage;
import com.evrevex.common.chatstore.MessageStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class UnstarMessagesTask extends AsyncTask {
    StringBuilder idsBuilder = new StringBuilder();
    final StarredMessageAdapter adapter;
    private boolean busy = false;
    private boolean cancelled = false;
    StringBuilder messageIds = new StringBuilder();
    List<StarredMessage> removedMessages = new ArrayList<>();

    UnstarMessagesTask(StarredMessageAdapter starredMessageAdapter) {
        adapter = starredMessageAdapter;
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        // Positions are read in the set's order; for positions 1 and 3 holding ids a and b, the
        // list becomes 'a','b'.
        for (Iterator iterator2 = adapter.selectedPositions.iterator(); iterator2.hasNext(); ) {
            Integer pos = (Integer) iterator2.next();
            if (messageIds.length() != 0)
                    messageIds.append(",");
            if (adapter.messages.size() > pos.intValue()) {

                StarredMessage message = (StarredMessage) adapter.messages.get(pos.intValue());
                removedMessages.add(message);
                messageIds.append("'").append(message.messageUuid).append("'");
            } else {
                CLog.log("testStarImp", " 1111 pos jada ya barabar");
            }
        }

        // Removing by object after the loop keeps positions valid while they are still being read,
        // so no index shifting is needed.
        for (StarredMessage message : removedMessages) {
            adapter.messages.remove(message);
        }

        if (adapter.actionMode != null) {
            adapter.actionMode.finish();
        }

    }

    protected final void onPostExecute(Object obj) {
        super.onPostExecute(obj);
        adapter.notifyDataSetChanged();
        if (adapter.messages == null || adapter.messages.size() <= 0) {
            adapter.activity.showEmptyView();
        }
    }

    protected final Object doInBackground(Object[] voids) {
        CLog.log("testStarImp", "ids : " + messageIds.toString());
        boolean isSuccess = MessageStore.updateMessageStar(messageIds.toString(), 0);
        CLog.log("testStarImp", "isSuccess : " + isSuccess);
        return null;
    }

}
