/*
 * Handles a tap on a starred-message row. While a selection mode is active, it toggles the row's
 * adapter position in the shared set and ends the mode when the set empties. It then updates menu
 * visibility and sets the count as the title. With no mode running, it looks up the message's
 * conversation and contact and opens the matching conversation screen for that message.
 */
package com.evrevex.ui;

import android.content.Intent;
import android.view.View;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.StarredMessage;
import com.evrevex.Global;
import com.evrevex.ui.sms.commercial.CommercialGroupActivity;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;

import java.util.ArrayList;

final class StarredMessageClickListener implements View.OnClickListener {
    final StarredMessageAdapter adapter;
    final StarredMessageViewHolder holder;

    StarredMessageClickListener(StarredMessageAdapter adapter, StarredMessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Reads the action mode through the activity's adapter reference; the long-click listener
        // checks the same reference before starting a mode.
        if (adapter.activity.adapter.actionMode != null) {
            // Removing the last selected row finishes the mode, which clears the set and redraws
            // every row.
            if (adapter.selectedPositions.contains(holder.getAdapterPosition())) {
                adapter.selectedPositions.remove(holder.getAdapterPosition());
                if (adapter.selectedPositions.size() <= 0)
                    adapter.activity.adapter.actionMode.finish();

                holder.clearSelection();
            } else {
                adapter.selectedPositions.add(holder.getAdapterPosition());
                CLog.log("testClick", "pos : " + holder.getAdapterPosition());
                holder.showSelection();
            }
            // Checked on this adapter so the cached menu items are changed only while a mode is
            // still open.
            if (adapter.actionMode != null) {
                adapter.deleteItem.setVisible(false);
                // Follows the same rule as onPrepareActionMode, with info added: two or more
                // selected hides copy and info, and exactly one shows them.
                if (adapter.selectedPositions.size() > 1) {
                    adapter.shareItem.setVisible(true);
                    adapter.forwardItem.setVisible(true);
                    adapter.copyItem.setVisible(false);
                    adapter.infoItem.setVisible(false);
                } else {
                    adapter.shareItem.setVisible(true);
                    adapter.forwardItem.setVisible(true);
                    adapter.copyItem.setVisible(true);
                    adapter.infoItem.setVisible(true);
                }

            }
            // The title is the selection count as text, for example "3".
            adapter.setActionModeTitle("" + adapter.selectedPositions.size());
        } else {

            // The holder's position is read at click time to pick the message.
            StarredMessage message = adapter.messages.get(holder.getAdapterPosition());
            // The conversation is found by the message's uuid; whether it has a group name decides
            // which screen opens.
            Conversation conversation = ChatHistoryDatabase.getInstance(Global.getInstance()).findConversationByGroupIds(message.uuid);
            Contact contact = ChatHistoryDatabase.ContactQueries.findContactByNumber(Global.getInstance(), message.contactJid);
            // The contact list passed on holds one entry when the number matches a stored contact;
            // otherwise it is empty.
            ArrayList<Contact> contacts = new ArrayList<>();
            if (contact != null) {
                contacts.add(contact);
            }
            boolean isGroup = conversation.hasGroupName();
            Intent openConvIntent = null;
            if (isGroup) {
                openConvIntent = new Intent(adapter.activity, CommercialGroupActivity.class);
                openConvIntent.putExtra("tag_type", conversation.userTag);
                openConvIntent.putExtra("conversation", conversation);
                openConvIntent.putExtra("key_from", "from_starred_commercial");
                // Both screens receive the message's date and uuid, plus a key_from value that
                // names this entry point.
                openConvIntent.putExtra("com.evrevex.key.timestamp", message.date);
                openConvIntent.putExtra("key_sms_id", message.messageUuid);
                adapter.activity.startActivity(openConvIntent);
            } else {
                openConvIntent = new Intent(adapter.activity, RChatThreadActivity.class);
                openConvIntent.putExtra("tag_type", conversation.userTag);
                openConvIntent.putExtra("conversation", conversation);
                openConvIntent.putExtra("key_contact_model", contact);
                openConvIntent.putParcelableArrayListExtra("SELECTED_CONTACTS", contacts);
                openConvIntent.putExtra("key_from", "from_starred");
                openConvIntent.putExtra("com.evrevex.key.timestamp", message.date);
                openConvIntent.putExtra("key_sms_id", message.messageUuid);
                adapter.activity.startActivity(openConvIntent);
            }

        }
    }
}
