/*
 * Shows one message thread as chat bubbles in a RecyclerView and lets the user select messages and
 * act on them through a contextual action mode: delete, star, copy, forward, share and info. A
 * long press calls selectMessages and starts the action mode. The callback reads selectedMessages
 * to decide which menu items to show, and onDestroyActionMode resets all selection state when the
 * mode ends. The selectedMessages map changes meaning with selectionMode: normally it holds the
 * chosen messages, but in select-all mode it holds the ones left out. Deletion prunes the messages
 * list on the UI thread first, then updates the store in the background, then refreshes the thread
 * UI or closes the activity.
 */
package com.evrevex.ui.sms.commercial;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.database.MessageDao;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.evrevex.common.HandledSmsIds;
import com.evrevex.common.chatstore.MessageStore;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.ui.sms.MessageContentTextView;
import com.evrevex.ui.view.groupchooser.MessageInfoDialog;
import com.evrevex.ui.view.customview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

/**
 * Adapter bound to one CommercialGroupActivity; every method runs against the shared messages list
 * and the selection fields below, so they must stay consistent with each other.
 */
final class CommercialChatAdapter extends RecyclerView.Adapter {
    private static final String TAG = CommercialGroupActivity.class.getSimpleName();
    /**
     * Keyed by message id. It holds the selected messages normally, and the excluded messages
     * while selectionMode is true; an empty map in select-all mode means every message is
     * selected.
     */
    final ArrayMap<String, Message> selectedMessages;
    /**
     * The list passed in by the caller, mutated in place by deleteSelectedMessages, so the
     * caller's reference sees the removals too.
     */
    final ArrayList<Message> messages;
    private final CommercialGroupActivity activity;
    /**
     * Thread the messages belong to; passed to the store calls and carried in the broadcasts sent
     * after delete and mark-read.
     */
    String threadId = null;
    String tagType;
    /**
     * True while "select all" is active; flips the meaning of selectedMessages and is toggled only
     * by selectDeselectAll and reset in onDestroyActionMode.
     */
    boolean selectionMode = false;
    /**
     * Captured by selectDeselectAll before the map is cleared; decides the star icon and star
     * action while in select-all mode.
     */
    public Message firstSelectedMessage = null;
    MenuItem starMenuItem;
    /**
     * Non-null only between startActionMode in onLongClick and onDestroyActionMode; several
     * handlers use it as the "selection active" test.
     */
    ActionMode actionMode;
    /**
     * When non-empty, bind highlights matches in each body instead of setting plain text.
     */
    String searchQuery;

    /**
     * Adapter position to blink once on its next bind; -1 means none.
     */
    int highlightPosition = -1;

    private final LayoutInflater inflater;


    public CommercialChatAdapter(ArrayList<Message> messages, CommercialGroupActivity activity) {
        this.messages = messages;
        this.activity = activity;
        this.selectedMessages = new ArrayMap<>();
        this.inflater = LayoutInflater.from(this.activity);
    }


    /**
     * Casts to MessageViewHolder, which holds because onCreateViewHolder only creates
     * TextMessageViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;

        if(highlightPosition != -1 && highlightPosition == position) {
            // Cleared before scheduling so later rebinds of the same row do not blink again.
            highlightPosition = -1;

            // The 100 ms delay lets the bind and layout settle before the blink runs on the item
            // view.
            holder.itemView.postDelayed(new HighlightBlinkRunnable(this, holder), 100);
        }

        holder.bind(messages.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets the same commercial item layout; the value from getItemViewType is
        // not consulted here.
        return new TextMessageViewHolder(inflater.inflate(R.layout.layout_commercial_item, parent, false));
    }

    /**
     * Runs in three stages: onPreExecute prunes the list and builds quoted id strings on the UI
     * thread, doInBackground writes to the store, and onPostExecute dismisses the progress dialog
     * and refreshes or closes the thread screen.
     */
    public void deleteSelectedMessages() {
        new AsyncTask() {
            // Two comma-joined lists of single-quoted ids: index 0 holds all collected ids, and
            // index 1 holds only those whose server message id is null. For ids a and b, where
            // only b lacks a server id, they become "'a','b'" and "'b'".
            private String[] selectionIds;
            private ProgressDialog progressDialog;
            // The message left at index 0 after pruning; it is saved again so the thread still has
            // a stored head message.
            private Message firstMessage;
            // Set when pruning leaves the list empty; it then removes the whole conversation and
            // finishes the activity instead of refreshing it.
            private boolean threadEmpty;
            private boolean allRemoved;
            private boolean isSelectMode;

            {
                firstMessage = null;
                allRemoved = false;
                isSelectMode = false;
                threadEmpty = false;
            }

            @Override
            protected Object doInBackground(Object[] params) {
                // isSelectMode is sent along with the ids because in select-all mode the collected
                // ids belong to messages that stay, not to the ones removed.
                MessageStore.deleteFromBothTables(threadId, selectionIds, isSelectMode);

                if (threadEmpty) {
                    MessageStore.deleteConversation(threadId);
                } else if (firstMessage != null) {
                    MessageStore.saveMessage(firstMessage);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);

                // The activity may have closed while the store was being written, so no dialog or
                // UI work happens in that case.
                if (activity != null && !activity.isFinishing()) {
                    progressDialog.dismiss();


                    if (threadEmpty) {
                        // The thread has no messages left, so listeners are told to drop it, and
                        // this screen closes.
                        UtilFunctions.sendThreadBroadcast(tagType, threadId, "remove_empty_thread_ui");
                        activity.finish();
                    } else {
                        UtilFunctions.notifyThreadUpdated(tagType, threadId);

                        // After removals the last remaining message may have had its date label
                        // hidden; forcing dateVisible on and rebinding that row keeps a date shown
                        // under the newest message.
                        if (messages.size() > 0) {
                            int lastPos = messages.size() - 1;

                            Message lmessage = messages.get(lastPos);

                            if (!lmessage.dateVisible) {
                                lmessage.dateVisible = true;
                                notifyItemChanged(lastPos);
                            }
                        }


                    }
                }
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                StringBuilder sb = new StringBuilder();
                StringBuilder pendingParticipants = new StringBuilder();
                // Captures the mode before actionMode.finish() below, because finishing the mode
                // runs onDestroyActionMode, which sets selectionMode back to false.
                isSelectMode = selectionMode;

                if (selectionMode) {
                    // An empty exclusion map means everything was selected, so the whole list is
                    // cleared and both id strings stay empty.
                    if (selectedMessages.isEmpty()) {
                        messages.clear();
                        allRemoved = true;
                    } else {
                        // Walks the list by index because it removes in place; messages not in the
                        // map are the selected ones and are removed, and the rest are collected
                        // into the id strings.
                        for (int i = 0; i < messages.size(); i++) {
                            Message message = selectedMessages.get(messages.get(i).getId());

                            if (message == null) {
                                // A message being removed that has no server message id has its
                                // local id recorded in HandledSmsIds.
                                if (messages.get(i).getServerMessageId() == null) {
                                    HandledSmsIds.getInstance().markHandledString(messages.get(i).getId());
                                }
                                messages.remove(i);
                                // Steps back after a removal so the element shifted into slot i is
                                // not skipped; for example, removing index 2 of 5 moves the old
                                // index 3 into slot 2.
                                i--;
                            } else {
                                // Kept messages without a server message id also go into the
                                // second list.
                                if (message.getServerMessageId() == null) {
                                    if (pendingParticipants.length() != 0) {
                                        pendingParticipants.append(",");
                                    }
                                    pendingParticipants.append("'").append(message.getId()).append("'");
                                }

                                if (sb.length() != 0) {
                                    sb.append(",");
                                }

                                sb.append("'").append(message.getId()).append("'");
                            }
                        }

                        allRemoved = false;
                    }

                } else {
                    // Normal mode: each chosen message is quoted into the id strings and removed
                    // from the list by object, not by position.
                    for (int i = 0; i < selectedMessages.size(); i++) {
                        if (selectedMessages.valueAt(i).getServerMessageId() == null) {
                            if (pendingParticipants.length() != 0) {
                                pendingParticipants.append(",");
                            }
                            pendingParticipants.append("'").append(selectedMessages.keyAt(i)).append("'");

                            // Only messages without a server message id are recorded in
                            // HandledSmsIds.
                            HandledSmsIds.getInstance().markHandledString(selectedMessages.keyAt(i));
                        }


                        if (sb.length() != 0) {
                            sb.append(",");
                        }

                        sb.append("'").append(selectedMessages.keyAt(i)).append("'");
                        messages.remove(selectedMessages.valueAt(i));
                    }
                }

                // Built before the background stage starts, so doInBackground never touches the
                // messages list or the selection map.
                selectionIds = new String[]{sb.toString(), pendingParticipants.toString()};

                // Chosen after pruning: the surviving head message, or the empty-thread path when
                // nothing remains.
                if (messages.size() > 0) {
                    firstMessage = messages.get(0);
                } else {
                    threadEmpty = true;
                }

                // Ends the contextual mode before the dialog appears, which also clears the
                // selection through onDestroyActionMode.
                if (actionMode != null) {
                    actionMode.finish();
                }

                // Non-cancelable, so the user cannot interact with the list until onPostExecute
                // dismisses it.
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(0);
                progressDialog.setTitle(activity.getString(R.string.deleting));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }.execute(new Void[0]);
    }


    /**
     * Marks the whole thread read in the background, then tells local listeners through a
     * broadcast carrying the thread id and tag type.
     */
    public void markThreadAsRead() {
        // The thread id is quoted once up front and captured by the task for its store call.
        String threadIdQuoted = UtilFunctions.formatQuotedValues(threadId, true);

        new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] params) {
                // Sets flag value 1 on the quoted thread for this tag type.
                MessageStore.setMessageFlag(threadIdQuoted, 1, tagType, false);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                CLog.log("testMarkRead", "done marking read");

                // Sent only after the store write completes, so a receiver that reloads sees the
                // updated flags.
                Intent intent = new Intent("mark_thread_as_read");
                intent.putExtra("key_thread_id", threadId);
                intent.putExtra("tag_type", tagType);
                LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(intent);


            }
        }.execute(new Void[0]);
    }


    /**
     * Linear scan that returns the index of the first message whose non-null id equals smsId, or
     * -1. A null smsId never matches, and i always equals j at the return.
     */
    public int getPositionById(String smsId) {

        int i = 0;
        for (int j = 0; j < this.messages.size(); ++j) {
            Message m = this.messages.get(j);
            if (m.getId() != null && m.getId().equals(smsId)) {
                return i;
            }

            i++;
        }

        return -1;

    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }

    /**
     * Reports each message's own view type; onCreateViewHolder still inflates the same layout for
     * every type.
     */
    @Override
    public int getItemViewType(int position) {
        Message message = this.messages.get(position);
        return message.getViewType();
    }


    /**
     * Bubble row for one message; both the text and its card container forward clicks and long
     * clicks to the adapter's selection logic.
     */
    final class TextMessageViewHolder extends MessageViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public final View rootContainer;
        public final MessageContentTextView contentText;
        public final TextView timestampText;
        public final ImageView deliveryIndicator;
        public final ImageView simIndicator;
        public final CardView textContainer;
        private final LinearLayout dateContainer;
        private final TextView dateIndicator;


        public TextMessageViewHolder(View itemView) {
            super(itemView);
            this.rootContainer = itemView.findViewById(R.id.root_container);
            this.textContainer = (CardView) itemView.findViewById(R.id.item_chat_text_container);
            this.contentText = (MessageContentTextView) itemView.findViewById(R.id.item_chat_text_content);
            this.timestampText = (TextView) itemView.findViewById(R.id.item_chat_text_timestamp);
            this.deliveryIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_delivered_state_indicator);
            this.simIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_sim_indicator);
            this.dateIndicator= (TextView) itemView.findViewById(R.id.item_chat_date_indicator);
            this.dateContainer  = (LinearLayout) itemView.findViewById(R.id.item_chat_with_date_container);

            // Both views get the listeners so a tap on the text or on the card margin behaves the
            // same way.
            this.contentText.setOnClickListener(this);
            this.contentText.setOnLongClickListener(this);

            this.textContainer.setOnClickListener(this);
            this.textContainer.setOnLongClickListener(this);
        }

        /**
         * Restores selection highlight, alignment, margins, text, SIM icon, date label and
         * delivery state on each call, because recycled holders keep whatever the previous message
         * set.
         */
        @Override
        public void bind(Message message) {
            final String smsId = message.getId();
            final CommercialChatAdapter adapter = CommercialChatAdapter.this;

            // In select-all mode a message is highlighted when it is absent from the map, which
            // holds the excluded ones; in normal mode it is highlighted when present.
            if (adapter.selectionMode) {

                try {
                    if (selectionMode) {
                        if (this instanceof TextMessageViewHolder) {
                            if (adapter.selectedMessages.get(smsId) != null) {
                                ((TextMessageViewHolder) this).textContainer.setSelected(false);
                            } else {
                                ((TextMessageViewHolder) this).textContainer.setSelected(true);
                            }


                        }
                    } else {
                        if (this instanceof TextMessageViewHolder) {
                            ((TextMessageViewHolder) this).textContainer.setSelected(false);
                        }
                    }
                } catch (Exception e) {
                    CLog.log(TAG, "Exception: " + e);
                    try {
                        Crashlytics.logException(e);
                    } catch (IllegalStateException e1) {
                        // supress exceptions if crashylitcs is not initialized
                    }
                }
            } else {

                try {
                    // An empty id cannot be looked up in the map, so only a log line is sent and
                    // the row's selection state is left as it was.
                    if (TextUtils.isEmpty(smsId)) {

                        String message1 = "smsId is empty in keepSelection in chatadapter " + MessageViewHolder.class.getSimpleName();
                        try {
                            Crashlytics.log(message1);
                        } catch (IllegalStateException e) {
                            // supress exceptions if crashylitcs is not initialized
                        }
                    } else if (adapter.selectedMessages.get(smsId) != null) {
                        if (this instanceof TextMessageViewHolder) {
                            ((TextMessageViewHolder) this).textContainer.setSelected(true);
                        }

                    } else {
                        if (this instanceof TextMessageViewHolder) {
                            ((TextMessageViewHolder) this).textContainer.setSelected(false);
                        }
                    }
                } catch (Exception e) {
                    CLog.log(TAG, "Exception: " + e);
                    try {
                        Crashlytics.logException(e);
                    } catch (IllegalStateException e1) {
                        // supress exceptions if crashylitcs is not initialized
                    }
                }

            }

            // Message type 1 is drawn as an incoming bubble aligned to the start; any other type
            // is drawn as outgoing and aligned to the end.
            boolean incoming = message.getType() == 1;

            // Both layout params objects are modified and then set back on their views further
            // down so the changes take effect.
            FrameLayout.LayoutParams dateContainerlayoutParam= (FrameLayout.LayoutParams) dateContainer.getLayoutParams();
            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) this.textContainer.getLayoutParams();



            if (incoming) {
                dateContainerlayoutParam.gravity = Gravity.START;
                this.textContainer.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_item_in_sms));

            } else {
                dateContainerlayoutParam.gravity = Gravity.END;

                this.textContainer.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_item_out_sms));

            }

            // Margins depend on where the row sits: with 5 items, position 4 gets 30dp on top and
            // position 0 gets 30dp below. With one item, position 0 equals count minus 1, so only
            // the top-margin branch runs.
            int position= getAdapterPosition();

            // Resets both margins to zero first so a recycled row does not keep an edge margin
            // from its earlier position.
            dateContainerlayoutParam.bottomMargin= (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, textContainer.getContext().getResources().getDisplayMetrics());
            dateContainerlayoutParam.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,  this.textContainer.getContext().getResources().getDisplayMetrics());


            if(position==CommercialChatAdapter.this.getItemCount()-1){

                CLog.log("ReosMessageTag"," bottom margin at pos "+ position);
                dateContainerlayoutParam.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30,  textContainer.getContext().getResources().getDisplayMetrics());
                dateContainerlayoutParam.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,  textContainer.getContext().getResources().getDisplayMetrics());
            }
            else if(position==0) {
                dateContainerlayoutParam.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, textContainer.getContext().getResources().getDisplayMetrics());
                dateContainerlayoutParam.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, textContainer.getContext().getResources().getDisplayMetrics());
            }
            else
                dateContainerlayoutParam.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,  textContainer.getContext().getResources().getDisplayMetrics());

            textContainer.setLayoutParams(textParams);
            dateContainer.setLayoutParams(dateContainerlayoutParam);

            // An empty or null query shows the body as is; otherwise the body comes back with the
            // query's matches highlighted.
            if (TextUtils.isEmpty(searchQuery)) {
                this.contentText.setText(message.getBody());
            } else {

                this.contentText.setText(UtilFunctions.highlightSearchText(searchQuery, message.getBody()));
            }

            // simId 0 or 1 picks a SIM badge, and any other value hides it. For incoming messages
            // the badge is replaced again further down with a different icon.
            if (message.simId == 0) {
                this.simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getInstance().getResources(), R.drawable.ic_sim1_chatthread, Global.getInstance().getTheme()));
            } else if (1 == message.simId) {
                this.simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getInstance().getResources(), R.drawable.ic_sim2_chatthread, Global.getInstance().getTheme()));
            } else {
                this.simIndicator.setVisibility(View.GONE);
            }
            // The date label appears only when dateVisible is set, for example on the last row
            // after a delete.
            if(message.dateVisible){
                this.dateIndicator.setVisibility(View.VISIBLE);
                dateIndicator.setText(UtilFunctions.getDateLabel(new Date(message.getTimestamp())));
            }else{
                this.dateIndicator.setVisibility(View.GONE);
            }
            // Auto-linking is turned off here; phone numbers are linked by the explicit linkify
            // call at the end of bind instead.
            contentText.setAutoLinkMask(0);
            contentText.setLinksClickable(true);

            contentText.setLinkTextColor(Color.BLUE);

            String time = UtilFunctions.formatTimeOfDay(message.getTimestamp());


            this.timestampText.setText(time);

            // Default colors are applied first, and the outgoing branches below override them with
            // white.
            int inTimeTextColor = textContainer.getResources().getColor(R.color.item_chat_text_timestamp_color);
            int inTextColor = textContainer.getResources().getColor(R.color.item_chat_text_content_color);


            contentText.setTextColor(inTextColor);
            this.timestampText.setTextColor(inTimeTextColor);

            // Incoming rows never show a delivery indicator; outgoing rows choose one from the
            // message status.
            if (incoming) {
                contentText.setLinkTextColor(ResourcesCompat.getColor(contentText.getContext().getResources(), R.color.in_sms_link_color, null));
                if (message.simId == 0) {
                    this.simIndicator.setVisibility(View.VISIBLE);
                    simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getInstance().getResources(), R.drawable.ic_sim_1, Global.getInstance().getTheme()));
                } else if (1 == message.simId) {
                    this.simIndicator.setVisibility(View.VISIBLE);
                    simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getInstance().getResources(), R.drawable.ic_sim_2, Global.getInstance().getTheme()));
                } else {
                    this.simIndicator.setVisibility(View.GONE);
                }

                deliveryIndicator.setVisibility(View.GONE);

            }
            else {
                contentText.setLinkTextColor(ResourcesCompat.getColor(contentText.getContext().getResources(), R.color.out_sms_link_color, null));

                // Status 1, 64, 32 or 3 switches the bubble to the failed background and replaces
                // the time with the failed text.
                if ((message.getStatus() == 1)
                        || (message.getStatus() == 64)
                        || (message.getStatus() == 32)
                        || (message.getStatus() == 3)) {


                    deliveryIndicator.setVisibility(View.GONE);

                    textContainer.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_sms_failed));

                    this.timestampText.setText(R.string.Failed);
                    this.timestampText.setTextColor(Color.WHITE);
                    contentText.setTextColor(Color.WHITE);

                } else if ((message.getStatus() == 0) || (message.getStatus() == 4) || (message.getStatus() == 7)) {
                    // Status 0, 4 or 7 shows the double-tick icon; any other status falls through
                    // to the gray done icon.
                    deliveryIndicator.setVisibility(View.VISIBLE);
                    this.timestampText.setTextColor(Color.WHITE);
                    contentText.setTextColor(Color.WHITE);

                    this.timestampText.setVisibility(View.VISIBLE);
                    deliveryIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_doubletick, Global.getInstance().getTheme()));
                } else {
                    this.timestampText.setVisibility(View.VISIBLE);
                    deliveryIndicator.setVisibility(View.VISIBLE);
                    this.timestampText.setTextColor(Color.WHITE);
                    contentText.setTextColor(Color.WHITE);
                    deliveryIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_done_gray, Global.getInstance().getTheme()));
                }
            }
            // A failure while linking numbers is only printed, so the row stays bound with plain
            // text.
            try {
                UtilFunctions.linkifyPhoneNumbers(contentText);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * A tap changes selection only while the action mode is active; outside it, taps do
         * nothing.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_chat_text_content:
                case R.id.item_chat_text_container:
                    // getAdapterPosition gives the row's current index even after earlier removals
                    // shifted it.
                    if (actionMode != null) {
                        selectMessages(this, getAdapterPosition());
                    }
                    break;

            }
        }


        /**
         * Starts the action mode on a long press unless the activity has blocked selection or a
         * mode is already active.
         */
        @Override
        public boolean onLongClick(View v) {
            switch (v.getId()) {
                case R.id.item_chat_text_content:
                case R.id.item_chat_text_container:
                    // The message is selected before startActionMode, so the first
                    // onPrepareActionMode already sees one selected message and shows copy and
                    // info. While actionMode is still null, selectMessages skips its own finish or
                    // invalidate step.
                    if (!CommercialChatAdapter.this.activity.selectionBlocked && actionMode == null) {
                        selectMessages(this, getAdapterPosition());
                        actionMode = activity.startActionMode(actionModeCallback);
                        return true;
                    }
                    // Returning false leaves the long click unconsumed when selection cannot
                    // start.
                    return false;
            }
            // Views other than the two handled ids still report the long click as consumed.
            return true;
        }


    }

    /**
     * Base holder whose bind fills the row from one message; selectMessages checks for the
     * concrete TextMessageViewHolder before touching the card.
     */
    abstract class MessageViewHolder extends RecyclerView.ViewHolder {


        public MessageViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(Message msg);
    }

    /**
     * Callback for the contextual mode: it builds the menu once, adjusts it on every invalidate,
     * runs the chosen action, and resets all selection state when the mode ends.
     */
    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The activity toolbar is hidden while the mode bar is shown and restored in
            // onDestroyActionMode.
            activity.toolbar.setVisibility(View.GONE);
            mode.getMenuInflater().inflate(R.menu.action_mode_chat_menu_thread, menu);


            MenuItem info_menu_item = menu.findItem(R.id.action_info);
            SpannableString infoTitle = new SpannableString(activity.getString(R.string.info));
            infoTitle.setSpan(new ForegroundColorSpan(Color.BLACK), 0, infoTitle.length(), 0);
            info_menu_item.setTitle(infoTitle);
            info_menu_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


            // Kept in a field so the star icon can be changed when the menu is prepared again.
            starMenuItem = menu.findItem(R.id.action_star);
            SpannableString s = new SpannableString(Global.getInstance().getString(R.string.star));
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);

            starMenuItem.setTitle(s);
            starMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


            MenuItem selectDeselectAll = menu.findItem(R.id.action_selectDeselectAll_chat_thread);
            VectorDrawableCompat  selectAll = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_select_all, null);

            SpannableString s1 = new SpannableString(activity.getString(R.string.select_all));
            s1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s1.length(), 0);
            selectDeselectAll.setTitle(s1);
            selectDeselectAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            selectDeselectAll.setIcon(selectAll);


            MenuItem share = menu.findItem(R.id.action_share);

            SpannableString s2 = new SpannableString(activity.getString(R.string.share));
            s2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s2.length(), 0);
            share.setTitle(s2);
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);


            MenuItem forward = menu.findItem(R.id.action_forward);
            SpannableString s3 = new SpannableString(activity.getString(R.string.forward));
            s3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s3.length(), 0);
            forward.setTitle(s3);
            forward.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);


            MenuItem copy = menu.findItem(R.id.action_copy);
            VectorDrawableCompat copyIcon = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_content_copy_white_24dp, null);

            SpannableString s4 = new SpannableString(activity.getString(R.string.copy));
            s4.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s4.length(), 0);
            copy.setTitle(s4);
            copy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            copy.setIcon(copyIcon);

            MenuItem deleteItem = menu.findItem(R.id.action_delete);
            SpannableString s5 = new SpannableString(activity.getString(R.string.delete));
            s5.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s5.length(), 0);
            deleteItem.setTitle(s5);

            deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            return true;
        }


        // Called on each actionMode.invalidate(). In select-all mode share, forward, copy and info
        // are hidden; with more than one chosen message copy and info are hidden; with exactly
        // one, all four are shown.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

            boolean showStar = false;
            MenuItem shareItemMenu = menu.findItem(R.id.action_share);

            MenuItem forwardMenuItem = menu.findItem(R.id.action_forward);
            MenuItem copyMenuItem = menu.findItem(R.id.action_copy);
            MenuItem chat_thread_selectDeselectAll = menu.findItem(R.id.action_selectDeselectAll_chat_thread);
            MenuItem info_menu_item = menu.findItem(R.id.action_info);
            starMenuItem = menu.findItem(R.id.action_star);

            if (selectionMode) {

                shareItemMenu.setVisible(false);
                forwardMenuItem.setVisible(false);
                copyMenuItem.setVisible(false);
                info_menu_item.setVisible(false);

                chat_thread_selectDeselectAll.setTitle(R.string.deselect_all);
                chat_thread_selectDeselectAll.setIcon(VectorDrawableCompat.create(Global.getInstance().getResources(), R.drawable.ic_deselect_all,  Global.getInstance().getTheme()));

            } else if (selectedMessages.size() > 1) {

                // Copy and info act only on a single message, so they are hidden for multiple
                // selections.
                forwardMenuItem.setVisible(true);
                shareItemMenu.setVisible(true);
                copyMenuItem.setVisible(false);
                info_menu_item.setVisible(false);


                chat_thread_selectDeselectAll.setTitle(R.string.select_all);
                chat_thread_selectDeselectAll.setIcon(VectorDrawableCompat.create(Global.getInstance().getResources(), R.drawable.ic_select_all,  Global.getInstance().getTheme()));

            } else {
                shareItemMenu.setVisible(true);

                forwardMenuItem.setVisible(true);

                copyMenuItem.setVisible(true);
                info_menu_item.setVisible(true);

                chat_thread_selectDeselectAll.setTitle(R.string.select_all);
                chat_thread_selectDeselectAll.setIcon(VectorDrawableCompat.create(Global.getInstance().getResources(), R.drawable.ic_select_all,  Global.getInstance().getTheme()));

            }


            // The star icon reflects the flag of one reference message: the map's first entry in
            // normal mode, or firstSelectedMessage in select-all mode, where map entries are
            // excluded messages.
            if (!selectionMode && selectedMessages.size() > 0) {
                showStar = MessageDao.isMessageFlagged(Global.getInstance(), selectedMessages.valueAt(0).getId());
                CLog.log("testStarImp", "isStarred : " + showStar);

            } else if (firstSelectedMessage != null) {

                showStar = MessageDao.isMessageFlagged(Global.getInstance(), firstSelectedMessage.getId());
            }


            if (showStar) {
                starMenuItem.setIcon(R.drawable.ic_star_white_24dp);
            } else {
                starMenuItem.setIcon(R.drawable.ic_star_border_white_24dp);
            }

            return true;
        }

        // Each branch returns true once handled; most actions end the mode with finish(), which
        // triggers onDestroyActionMode.
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_settings:
                    mode.finish();
                    return true;

                case R.id.action_selectDeselectAll_chat_thread:

                    selectDeselectAll();
                    return true;


                // Copies only the body at index 0 of the map; ArrayMap orders entries by key hash,
                // so that is not necessarily the first message tapped.
                case R.id.action_copy:
                    if (!selectedMessages.isEmpty()) {
                        UtilFunctions.copyToClipboard(activity, "com.evrevex.clipboardlabel", selectedMessages.valueAt(0).getBody());
                        Toast.makeText(activity, activity.getString(R.string.copied), Toast.LENGTH_LONG).show();
                        mode.finish();
                    }
                    return true;

                // Forwards every entry in the map and then ends the mode.
                case R.id.action_forward:
                    if (!selectedMessages.isEmpty()) {
                        UtilFunctions.forwardMessages(activity, selectedMessages);
                        mode.finish();
                    }
                    return true;


                // Deleting needs the app to be the default SMS app; otherwise it asks for that
                // role and deletes nothing.
                case R.id.action_delete:
                    if (!UtilFunctions.isDefaultSmsApp()) {
                        UtilFunctions.requestDefaultSmsApp(activity, null, "",
                                "MESSAGE_DELETE");
                        return true;
                    }

                    // The confirm dialog appears unless the user turned it off, in which case
                    // deletion starts at once through the activity's adapter.
                    boolean shouldShow = Prefs.getBoolean("KEY_SHOW_DELETE_DIALOGE", true);
                    if (shouldShow) {
                        final Dialog dialog = new Dialog(activity);
                        LayoutInflater inflater = LayoutInflater.from(activity);
                        View layout = inflater.inflate(R.layout.test_delete_dialogue, null);

                        // The checkbox is stored on the activity so the listeners built below can
                        // read it.
                        activity.dontShowAgainCheckBox = (CheckBox) layout.findViewById(R.id.skip);

                        LinearLayout donotShowLinearLayout = (LinearLayout) layout.findViewById(R.id.donotShowLinearLayout);
                        LinearLayout okLinearLayout = (LinearLayout) layout.findViewById(R.id.okLinearLayout);
                        LinearLayout cancelLinearLayout = (LinearLayout) layout.findViewById(R.id.cancelLinearLayout);

                        CircleImageView tickCircleIv = (CircleImageView) layout.findViewById(R.id.tickCircleIv);

                        GradientDrawable gd = (GradientDrawable) tickCircleIv.getBackground();

                        donotShowLinearLayout.setOnClickListener(new DontShowCheckToggleListener(activity, gd, activity));
                        okLinearLayout.setOnClickListener(new DeleteConfirmListener(activity, dialog));
                        cancelLinearLayout.setOnClickListener(new DeleteCancelListener(activity, dialog));
                        dialog.setContentView(layout);


                        // A transparent window background lets the inflated layout's own
                        // background show as the dialog's shape.
                        Window window = dialog.getWindow();
                        if (window != null) {
                            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        }

                        UtilFunctions.applyDialogBackground(activity, layout);
                        dialog.show();

                    } else {
                        if (activity.adapter != null) {
                            activity.adapter.deleteSelectedMessages();
                        }
                    }

                    return true;

                // Stars or unstars the selection as a toggle of one reference message's flag; in
                // select-all mode with no captured message it defaults to starring.
                case R.id.action_star: {
                    CommercialChatAdapter adapter = CommercialChatAdapter.this;
                    boolean shouldStar;
                    if (!adapter.selectionMode) {
                        shouldStar = !MessageDao.isMessageFlagged(Global.getInstance(), adapter.selectedMessages.valueAt(0).getId());
                        CLog.log("testStarImp", "shouldStar : " + shouldStar);
                    } else {
                        CLog.log("testStarImp", "firstPositionSelected : " + adapter.firstSelectedMessage);
                        if (adapter.firstSelectedMessage != null) {
                            shouldStar = !MessageDao.isMessageFlagged(Global.getInstance(), adapter.firstSelectedMessage.getId());
                            CLog.log("testStarImp", "shouldStar : " + shouldStar);
                        } else {
                            shouldStar = true;
                        }
                    }

                    // The flag writes run in StarSelectedMessagesTask, which receives the adapter
                    // and the chosen direction.
                    new StarSelectedMessagesTask(adapter, shouldStar).execute(new Void[0]);
                    return true;
                }

                // Opens the info dialog for the first entry in the map; this branch returns false
                // and does not finish the mode.
                case R.id.action_info: {
                    CommercialChatAdapter adapter = CommercialChatAdapter.this;

                    ChatHistoryDatabase db = ChatHistoryDatabase.getInstance(Global.getInstance());
                    // Looks up the conversation for the message's thread id.
                    Conversation conversation = db.findConversationByGroupIds(adapter.selectedMessages.valueAt(0).getThreadId());
                    String jid = conversation.contactJid;
                    Message message = adapter.selectedMessages.valueAt(0);

                    MessageInfoDialog.newInstance(message, true).show(activity.getSupportFragmentManager(), activity.getClass().getSimpleName());

                    return false;
                }

                // Shares all entries in the map, shows a toast, and ends the mode.
                case R.id.action_share:
                    if (!selectedMessages.isEmpty()) {
                        UtilFunctions.shareMessages(activity, selectedMessages);
                        Toast.makeText(activity, activity.getString(R.string.share), Toast.LENGTH_LONG).show();
                        mode.finish();
                    }
                    return true;

                default:
                    return false;
            }
        }

        // Runs on every exit from the mode, whether by finish() or by user dismissal, so it is the
        // single place where selection state is reset.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            activity.toolbar.setVisibility(View.VISIBLE);
            actionMode = null;
            // Clearing the map and flag together, then rebinding every row, removes all
            // highlights.
            selectedMessages.clear();
            selectionMode = false;
            notifyDataSetChanged();
        }
    };


    /**
     * Toggles one row's membership in selectedMessages and updates its card highlight directly,
     * without a rebind.
     */
    void selectMessages(MessageViewHolder viewHolder, int position) {
        final String smsId = messages.get(position).getId();
        final CommercialChatAdapter adapter = this;


        // In select-all mode the map holds the messages left out of the selection
        if (selectionMode) {
            // Adding a message to the exclusion map deselects it, and removing it selects it
            // again. An empty map here means everything is selected, so the mode is left running.
            if (viewHolder instanceof TextMessageViewHolder) {
                TextMessageViewHolder holder = (TextMessageViewHolder) viewHolder;

                if (adapter.selectedMessages.get(smsId) == null) {
                    adapter.selectedMessages.put(smsId, adapter.messages.get(position));
                    holder.textContainer.setSelected(false);
                } else {
                    holder.textContainer.setSelected(true);
                    adapter.selectedMessages.remove(smsId);
                }
            }

        } else



        {

            // Normal mode: toggles the id in the map and highlights the card to match.
            if (viewHolder instanceof TextMessageViewHolder) {
                TextMessageViewHolder holder = (TextMessageViewHolder) viewHolder;
                if (adapter.selectedMessages.get(smsId) != null) {
                    adapter.selectedMessages.remove(smsId);
                    holder.textContainer.setSelected(false);
                } else {
                    holder.textContainer.setSelected(true);
                    adapter.selectedMessages.put(smsId, adapter.messages.get(position));
                }


                holder.textContainer.invalidate();
            }


            // Removing the last selected message ends the mode; otherwise invalidate reruns
            // onPrepareActionMode so the menu and star icon match the new selection.
            if (actionMode != null) {
                if (adapter.selectedMessages.size() <= 0) {
                    actionMode.finish();
                } else {
                    actionMode.invalidate();

                }
            }


        }

    }


    /**
     * Switches between normal and select-all modes. For example, with two messages chosen, tapping
     * select all keeps one of them as firstSelectedMessage, sets selectionMode, and empties the
     * map, so every row binds as selected.
     */
    private void selectDeselectAll() {


        selectionMode = !selectionMode;

        // Captured before the clear below, so the star state can still refer to a message the user
        // had chosen.
        if (selectedMessages != null && selectedMessages.size() > 0) {
            firstSelectedMessage = selectedMessages.valueAt(0);
        }


        // Leaving select-all ends the whole action mode; onDestroyActionMode then clears the map
        // and the flag.
        if (!selectionMode) {

            if (actionMode != null) {
                actionMode.finish();
            }
        }

        // In select-all mode an empty map means nothing is excluded.
        selectedMessages.clear();

        if (actionMode != null) {
            actionMode.invalidate();
        }

        // Rebinds every row because the selection of all of them may have changed.
        notifyDataSetChanged();

    }

}
