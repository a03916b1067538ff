/*
 * Shows one conversation's messages in a RecyclerView, creating a text, image, audio, map, contact
 * or date holder from each message's view type, and manages a contextual action mode for selecting
 * messages and acting on them. Selection is kept in selectedMessages, keyed by SMS id, and its
 * meaning depends on selectionMode. Normally the map holds the chosen messages. After select-all
 * it holds the messages left out. toggleSelection changes the map when an item is tapped,
 * keepSelection redraws the selected state on every bind, and deleteSelectedMessages removes rows
 * from the shared SortedList on the UI thread before a background task deletes them from
 * MessageStore. The holders, the action-mode callback and the delete task all read and write the
 * same adapter fields: actionMode, selectedMessages, selectionMode and firstSelectedMessage.
 */
package com.evrevex.ui.sms.rchatthread;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.util.SortedList;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.apps.config.util.CLog;
import com.android.cardlibrary.cards.CardLib;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.android.library.chathistory.database.MessageDao;
import com.android.library.chathistory.entities.ContactViewChatModel;
import com.android.library.chathistory.entities.DateChatModel;
import com.android.library.chathistory.entities.ImageMMSChatModel;
import com.android.library.chathistory.entities.MapViewChatModel;
import com.android.library.chathistory.entities.Message;
import com.android.vcard.exception.VCardException;
import com.bumptech.glide.Glide;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.HandledSmsIds;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.AnimationUtils;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.RequestCode;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.ui.sms.MessageContentTextView;
import com.evrevex.ui.sms.pnr.MapPickerListener;
import com.evrevex.ui.view.groupchooser.MessageInfoDialog;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Adapter showing the messages of a particular thread/contact.
 */
class ChatThreadAdapter extends RecyclerView.Adapter {

    /**
     * Log tag passed to CLog by the bind and selection code below.
     */
    private static final String TAG = ChatThreadAdapter.class.getSimpleName();
    /**
     * One-shot flag. The next TextViewHolder bound at the last adapter position clears it and
     * posts an AttachedAnimationRunnable, so only one bind uses each setting.
     */
    public boolean scrollToLatest = false;
    /**
     * The constructor stores the caller's SortedList reference, not a copy. Positions in every
     * holder index straight into it, and deleteSelectedMessages removes items from it directly.
     */
    SortedList<Message> messages;
    int initialPosition = -1;
    /**
     * Not assigned inside this class. deleteSelectedMessages passes it to MessageStore and to the
     * thread broadcasts, so it must be set before a delete runs.
     */
    String threadId = null;
    /**
     * When non-empty, text bodies pass through UtilFunctions.highlightSearchText; when null or
     * empty, the plain body is shown.
     */
    String searchText;
    RChatThreadActivity activity;
    ChatThreadContracts.ChatThreadListener controller;
    /**
     * Maps SMS id to message. When selectionMode is false it holds the chosen messages. When
     * selectionMode is true it holds the messages excluded from the select-all.
     */
    ArrayMap<String, Message> selectedMessages;
    /**
     * True while select-all is active. toggleSelectAll flips it, and clearSelection resets it to
     * false.
     */
    boolean selectionMode = false;
    /**
     * Builds and updates the contextual menu, and routes menu clicks to the adapter's selection,
     * delete, share, forward, copy, info and star actions.
     */
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.action_mode_chat_menu_thread, menu);
            MenuItem info_Item = menu.findItem(R.id.action_info);
            SpannableString s = new SpannableString(activity.getString(R.string.info));
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);
            info_Item.setTitle(s);
            info_Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            starMenuItem = menu.findItem(R.id.action_star);
            SpannableString star = new SpannableString(activity.getString(R.string.star));
            star.setSpan(new ForegroundColorSpan(Color.BLACK), 0, star.length(), 0);
            starMenuItem.setTitle(star);
            starMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem selectAllItem = menu.findItem(R.id.action_selectDeselectAll_chat_thread);
            VectorDrawableCompat vdc = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_select_all, null);
            SpannableString selectAllSpannable = new SpannableString(activity.getString(R.string.select_all));
            selectAllSpannable.setSpan(new ForegroundColorSpan(Color.BLACK), 0, selectAllSpannable.length(), 0);
            selectAllItem.setTitle(selectAllSpannable);
            selectAllItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            selectAllItem.setIcon(vdc);
            MenuItem share = menu.findItem(R.id.action_share);
            SpannableString shareTxt = new SpannableString(activity.getString(R.string.share));
            shareTxt.setSpan(new ForegroundColorSpan(Color.BLACK), 0, shareTxt.length(), 0);
            share.setTitle(shareTxt);
            share.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            MenuItem forward = menu.findItem(R.id.action_forward);
            SpannableString forwardTxt = new SpannableString(activity.getString(R.string.forward));
            forwardTxt.setSpan(new ForegroundColorSpan(Color.BLACK), 0, forwardTxt.length(), 0);
            forward.setTitle(forwardTxt);
            forward.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            MenuItem copy = menu.findItem(R.id.action_copy);
            VectorDrawableCompat vdcCopy = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_content_copy_white_24dp, null);
            SpannableString copyTxt = new SpannableString(activity.getString(R.string.copy));
            copyTxt.setSpan(new ForegroundColorSpan(Color.BLACK), 0, copyTxt.length(), 0);
            copy.setTitle(copyTxt);
            copy.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            copy.setIcon(vdcCopy);
            MenuItem delete_item = menu.findItem(R.id.action_delete);
            SpannableString s1 = new SpannableString(activity.getString(R.string.delete));
            s1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s1.length(), 0);
            delete_item.setTitle(s1);
            delete_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            MenuItem shareIj = menu.findItem(R.id.action_share);
            MenuItem forwardIj = menu.findItem(R.id.action_forward);
            MenuItem copyIj = menu.findItem(R.id.action_copy);
            MenuItem selectAllIj = menu.findItem(R.id.action_selectDeselectAll_chat_thread);
            MenuItem infoIj = menu.findItem(R.id.action_info);

            // In select-all mode the map holds exclusions rather than chosen messages, so the
            // actions that read selected messages one by one (share, forward, copy, info) are
            // hidden. The toggle item switches to its deselect title and icon.
            if (selectionMode) {
                selectAllIj.setTitle(R.string.deselect_all);
                selectAllIj.setIcon(R.drawable.ic_deselect_all);
                shareIj.setVisible(false);
                forwardIj.setVisible(false);
                copyIj.setVisible(false);
                infoIj.setVisible(false);
            } else {
                // With more than one chosen message, copy and info are hidden because both act
                // only on valueAt(0). With exactly one, all four actions show.
                if (selectedMessages.size() > 1) {
                    forwardIj.setVisible(true);
                    shareIj.setVisible(true);
                    copyIj.setVisible(false);
                    infoIj.setVisible(false);
                    selectAllIj.setTitle(R.string.select_all);
                    selectAllIj.setIcon(R.drawable.ic_select_all);
                } else {
                    forwardIj.setVisible(true);
                    shareIj.setVisible(true);
                    copyIj.setVisible(true);
                    infoIj.setVisible(true);
                    selectAllIj.setTitle(R.string.select_all);
                    selectAllIj.setIcon(R.drawable.ic_select_all);
                }
            }
            // The star icon follows the flagged state of one reference message. Normally that is
            // the first map entry. In select-all mode it is firstSelectedMessage, captured by
            // toggleSelectAll. If neither exists, the unstarred border icon is shown.
            boolean isStarred = false;
            if (!selectionMode && selectedMessages.size() > 0) {
                isStarred = MessageDao.isMessageFlagged(Global.getAppContext(), selectedMessages.valueAt(0).getSmsId());
                CLog.log("testStarImp", "isStarred : " + isStarred);
            } else if (firstSelectedMessage != null) {
                isStarred = MessageDao.isMessageFlagged(Global.getAppContext(), firstSelectedMessage.getSmsId());
            }
            if (isStarred) {
                starMenuItem.setIcon(R.drawable.ic_star_white_24dp);
            } else {
                starMenuItem.setIcon(R.drawable.ic_star_border_white_24dp);
            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Stays true unless the clicked item is the star or has an id not listed here.
            boolean itemHandled = true;
            switch (item.getItemId()) {
                case R.id.action_settings:
                    mode.finish();
                    break;
                case R.id.action_selectDeselectAll_chat_thread:
                    toggleSelectAll();
                    break;
                case R.id.action_delete:
                    // When the app is not the default SMS app, the activity shows an action dialog
                    // keyed "MESSAGE_DELETE" instead of the delete confirmation. The actual
                    // deletion happens later through deleteSelectedMessages.
                    if (!UtilFunctions.isDefaultSmsApp()) {
                        activity.showActionDialog("MESSAGE_DELETE");
                    } else {
                        activity.showDeleteConfirmDialog();
                    }
                    break;
                case R.id.action_share:
                    // Share, forward and copy finish the mode only when something was chosen.
                    // Finishing calls onDestroyActionMode, which clears the selection.
                    if (!selectedMessages.isEmpty()) {
                        UtilFunctions.shareMessages(activity, selectedMessages);
                        MessageUtils.showToast(activity.getString(R.string.share));
                        mode.finish();
                    }
                    break;
                case R.id.action_forward:
                    if (!selectedMessages.isEmpty()) {
                        UtilFunctions.forwardMessages(activity, selectedMessages);
                        mode.finish();
                    }
                    break;
                case R.id.action_copy:
                    if (!selectedMessages.isEmpty()) {
                        UtilFunctions.copyToClipboard(activity, "com.example.clipboardlabel", selectedMessages.valueAt(0).getBody());
                        MessageUtils.showToast(activity.getString(R.string.copied));
                        mode.finish();
                    }
                    break;
                case R.id.action_info:
                    if (!selectedMessages.isEmpty()) {
                        showMessageInfo(selectedMessages.valueAt(0));
                    }
                    break;
                case R.id.action_star:
                    // The star action toggles based on one reference message. If that message is
                    // flagged, the task unstars; otherwise it stars. In select-all mode with no
                    // firstSelectedMessage, shouldStar keeps its default of true.
                    // StarSelectedMessagesTask receives the adapter itself, so it can read the
                    // current selection.
                    boolean shouldStar = true;
                    if (!selectionMode) {
                        // Normal mode reads valueAt(0). This needs a non-empty map, which holds
                        // while the mode is open because toggleSelection finishes the mode when
                        // the map empties.
                        if (MessageDao.isMessageFlagged(Global.getAppContext(), selectedMessages.valueAt(0).getSmsId())) {
                            shouldStar = false;
                        } else {
                            shouldStar = true;
                        }
                        CLog.log("testStarImp", "shouldStar : " + shouldStar);
                    } else {
                        CLog.log("testStarImp", "firstPositionSelected : " + firstSelectedMessage);
                        if (firstSelectedMessage != null) {
                            if (MessageDao.isMessageFlagged(Global.getAppContext(), firstSelectedMessage.getSmsId())) {
                                shouldStar = false;
                            } else {
                                shouldStar = true;
                            }
                            CLog.log("testStarImp", "shouldStar : " + shouldStar);
                        }
                    }
                    new StarSelectedMessagesTask(ChatThreadAdapter.this, shouldStar).execute();
                    itemHandled = false;
                    break;
                default:
                    itemHandled = false;
                    break;
            }
            return itemHandled;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Nulling actionMode lets long-clicks start a new mode and returns taps to their
            // normal behaviour, since every holder checks this field. clearSelection then empties
            // the map, turns off select-all and rebinds every row.
            actionMode = null;
            clearSelection();
        }
    };
    ActionMode actionMode;
    /**
     * Position to blink once. onBindViewHolder resets it to -1 when it binds that position, so
     * later rebinds do not blink again.
     */
    int highlightPosition = -1;
    /**
     * Set in onCreateActionMode. onPrepareActionMode uses it to swap between the starred and
     * unstarred icons.
     */
    MenuItem starMenuItem;
    /**
     * Reference message for the star action in select-all mode. toggleSelectAll captures it from
     * the map just before clearing the map.
     */
    public Message firstSelectedMessage = null;
    /**
     * Held for resend and delete callbacks on single messages. The constructor stores it and
     * nothing in this class reads it.
     */
    MessageActionListener listener;

    /**
     * The list, controller, activity and listener are stored as given. Only selectedMessages is
     * created here, empty.
     */
    ChatThreadAdapter(SortedList<Message> list, ChatThreadContracts.ChatThreadListener controller,
                      RChatThreadActivity activity, MessageActionListener listener) {
        messages = list;
        this.activity = activity;
        this.controller = controller;
        this.selectedMessages = new ArrayMap<>();
        this.listener = listener;
    }

    /**
     * Linear scan that returns the index of the first message whose SMS id equals smsId, or -1
     * when none matches. The two counters advance together, so the returned value is the list
     * index. Messages with a null id are skipped. For example, ids [null, "7", "9"] with smsId "9"
     * returns 2.
     */
    final int findPosition(String smsId) {
        int position = 0;
        for (int pos = 0; pos < messages.size(); pos++, position++) {
            Message message = messages.get(pos);
            if (message.getSmsId() != null && message.getSmsId().equals(smsId)) {
                return position;
            }
        }
        return -1;
    }

    /**
     * No bounds check here. SortedList.get throws IndexOutOfBoundsException for positions outside
     * the list, so callers guard against NO_POSITION first.
     */
    public final Message getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Each message reports its own view type. onCreateViewHolder maps 0 to text, 1 to image, 2 to
     * contact, 3 to audio, 5 to map and 6 to date.
     */
    @Override
    public int getItemViewType(int position) {
        return messages.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                View msgItemTextView = LayoutInflater.from(activity).inflate(R.layout.list_item_chat_message, parent, false);
                return new TextViewHolder(msgItemTextView);

            case 1:
                View msgItemImageView = LayoutInflater.from(activity).inflate(R.layout.item_image_chat_mms, parent, false);
                return new ImageViewHolder(msgItemImageView);
            case 3:
                View msgItemAudioView = LayoutInflater.from(activity).inflate(R.layout.item_audio_chat_mms, parent, false);
                return new AudioViewHolder(msgItemAudioView);
            case 5:
                View msgItemMapView = LayoutInflater.from(activity).inflate(R.layout.item_map_list_chat_view, parent, false);
                MapViewHolder mapViewHolder = new MapViewHolder(msgItemMapView);
                // A MapView needs onCreate before getMapAsync. A null bundle is passed because
                // there is no saved state. The holder is its own callback, so the GoogleMap
                // arrives later and bind has to cope with map still being null.
                if (mapViewHolder.mapView != null) {
                    mapViewHolder.mapView.onCreate(null);
                    mapViewHolder.mapView.getMapAsync(mapViewHolder);
                }
                return mapViewHolder;
            case 2:
                View msgItemContactShareView = LayoutInflater.from(activity).inflate(R.layout.item_contact_chat_thread, parent, false);
                return new ContactViewHolder(msgItemContactShareView);
            case 6:
                View msgDateView = LayoutInflater.from(activity).inflate(R.layout.layout_chat_date_indicator, parent, false);
                return new DateViewHolder(msgDateView);
            default:
                new RuntimeException("Shouldn't have reached defaul case in" + this.getClass().getSimpleName());
                // Any other view type is inflated as a plain text bubble, so binding still gets a
                // holder.
                View view = LayoutInflater.from(activity).inflate(R.layout.list_item_chat_message, parent, false);
                return new TextViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder created above extends MessageViewHolder, so the cast holds and bind
        // dispatches to the right subclass.
        MessageViewHolder messageVh = (MessageViewHolder) holder;
        // Resetting highlightPosition before posting makes the blink one-shot, even when the same
        // position is rebound during the 100 ms delay.
        if (highlightPosition != -1 && highlightPosition == position) {
            highlightPosition = -1;
            messageVh.itemView.postDelayed(new HighlightBlinkRunnable(this, messageVh), 100);
        }
        Message message = getMessage(position);
        messageVh.bind(message);
    }

    /**
     * Runs the deletion in three steps. onPreExecute, on the UI thread, removes rows from the
     * list, builds quoted id strings, drops matching cards and shows a spinner. doInBackground
     * deletes from MessageStore. onPostExecute updates the thread UI or closes the activity when
     * nothing is left.
     */
    public final void deleteSelectedMessages() {
        new AsyncTask<Void, Void, Void>() {
            private ProgressDialog progressDialog;
            private String[] idArray;
            private Message lastMessage = null;
            // Snapshot of the adapter's selectionMode. actionMode.finish() in onPreExecute leads
            // to clearSelection, which resets the adapter field, so the background step reads this
            // copy instead.
            private boolean selectionMode = false;
            private boolean noMessages = false;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                StringBuilder selectedIds = new StringBuilder();
                StringBuilder unhandledSelectedIds = new StringBuilder();
                StringBuilder deletedUnhandledIds = new StringBuilder();
                selectionMode = ChatThreadAdapter.this.selectionMode;
                // Select-all with an empty exclusion map means every message is deleted, so the
                // list is simply cleared. Both id strings stay empty, and noMessages becomes true
                // further down.
                if (ChatThreadAdapter.this.selectionMode) {
                    if (selectedMessages.isEmpty()) {
                        messages.clear();
                    } else {
                        // Select-all with exclusions: messages not in the map are deleted, while
                        // those in the map are kept and their ids collected. position-- makes up
                        // for the shift after removeItemAt. For list A, B, C with map {B}: A is
                        // removed and the index goes back to 0; B, now at index 0, is kept; C is
                        // removed. selectedIds ends as 'B'.
                        for (int position = 0; position < messages.size(); position++) {
                            Message selectedMessage = messages.get(position);
                            Message deletedMessage = selectedMessage;
                            selectedMessage = selectedMessages.get(selectedMessage.getSmsId());
                            if (selectedMessage == null) {
                                // A deleted message without a server id gets its quoted id
                                // recorded for card removal and is marked in HandledSmsIds. These
                                // entries are not comma-separated, which is enough for the
                                // contains() lookups below.
                                if (deletedMessage.getServerMessageId() == null) {
                                    deletedUnhandledIds.append("'").append(deletedMessage.getSmsId()).append("'");
                                    HandledSmsIds handledSmsIds = HandledSmsIds.getInstance();
                                    handledSmsIds.markHandledString(deletedMessage.getSmsId());
                                }
                                messages.removeItemAt(position--);
                            } else {
                                // In this branch selectedIds and unhandledSelectedIds describe the
                                // kept messages, not the deleted ones.
                                if (selectedMessage.getServerMessageId() == null) {
                                    if (unhandledSelectedIds.length() != 0) {
                                        unhandledSelectedIds.append(",");
                                    }
                                    unhandledSelectedIds.append("'").append(selectedMessage.getSmsId()).append("'");
                                }
                                if (selectedIds.length() != 0) {
                                    selectedIds.append(",");
                                }
                                selectedIds.append("'").append(selectedMessage.getSmsId()).append("'");
                            }
                        }
                    }
                } else {
                    // Normal mode removes each chosen message from the list and lists its quoted
                    // id. Ids without a server id are also listed as unhandled and marked handled.
                    // For example, {"12": has server id, "15": no server id} gives selectedIds
                    // "'12','15'" and unhandled "'15'".
                    for (int index = 0; index < selectedMessages.size(); index++) {
                        if (selectedMessages.valueAt(index).getServerMessageId() == null) {
                            if (unhandledSelectedIds.length() != 0) {
                                unhandledSelectedIds.append(",");
                            }
                            unhandledSelectedIds.append("'").append(selectedMessages.keyAt(index)).append("'");
                            HandledSmsIds handledSmsIds = HandledSmsIds.getInstance();
                            handledSmsIds.markHandledString(selectedMessages.keyAt(index));
                        }
                        if (selectedIds.length() != 0) {
                            selectedIds.append(",");
                        }
                        selectedIds.append("'").append(selectedMessages.keyAt(index)).append("'");
                        messages.remove(selectedMessages.valueAt(index));
                    }
                }

                String idString = selectedIds.toString();
                String unhandledIdsList = unhandledSelectedIds.toString();
                // The pair passed to deleteFromBothTables is all listed ids, then those lacking a
                // server id. In select-all mode these are the kept ids, so selectionMode goes
                // along with them to tell the two cases apart.
                idArray = new String[]{idString, unhandledIdsList};

                // Cards are removed for deleted messages that had no server id. Wrapping each card
                // id in quotes makes contains() match whole ids only: "'1'" does not match inside
                // "'12'".
                String cardIdsList = selectionMode ? deletedUnhandledIds.toString() : unhandledIdsList;
                for (BaseCardModel card : CardLib.getCards(activity)) {
                    if (cardIdsList.contains("'" + card.getSmsId() + "'")) {
                        CardLib.removeCard(card.getCardId());
                    }
                }

                // Once the rows are gone, an empty list sets noMessages, which deletes the whole
                // conversation and later closes the screen. Otherwise the new last message is
                // handed to saveMessage in the background.
                if (messages.size() > 0) {
                    lastMessage = messages.get(messages.size() - 1);
                } else {
                    noMessages = true;
                }
                // Ending the mode here triggers clearSelection through onDestroyActionMode. That
                // is why the ids and the selectionMode snapshot are taken before this point.
                if (actionMode != null) {
                    actionMode.finish();
                }
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setTitle(activity.getString(R.string.deleting));
                // Not cancelable, so the spinner stays until onPostExecute dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Store calls run off the UI thread. threadId and idArray were fixed in
                // onPreExecute.
                MessageStore.deleteFromBothTables(threadId, idArray, selectionMode);

                if (noMessages) {
                    MessageStore.deleteConversation(threadId);
                } else if (lastMessage != null) {
                    MessageStore.saveMessage(lastMessage);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // UI work is skipped when the activity is gone or finishing. The dismiss sits
                // inside this guard too.
                if (activity != null && !activity.isFinishing()) {
                    progressDialog.dismiss();
                    if (noMessages) {
                        // An emptied thread tells listeners to remove the thread row, then closes
                        // this screen.
                        UtilFunctions.sendThreadBroadcast(activity.threadTag, threadId, "remove_empty_thread_ui");
                        activity.finish();
                    } else {
                        UtilFunctions.notifyThreadUpdated(activity.threadTag, threadId);
                        // After deletions the top row may have lost the message that carried the
                        // date header, so the first message is forced to show its date.
                        // updateItemAt rebinds it.
                        if (messages.size() > 0) {
                            Message first = messages.get(0);
                            if (!first.dateVisible) {
                                first.dateVisible = true;
                                messages.updateItemAt(0, first);
                            }
                        }
                    }
                }
                // actionMode is a shared field, so a mode open when the task ends is closed here
                // as well.
                if (actionMode != null)
                    actionMode.finish();
            }
        }.execute();
    }

    /**
     * Callbacks for resending or deleting a single message.
     */
    public interface MessageActionListener {
        public void onResendRequested(Message message);

        public void onDeleteRequested(Message message);
    }

    /**
     * Common base for all six holders. bind receives the message at the holder's current position.
     */
    abstract class MessageViewHolder extends RecyclerView.ViewHolder {
        // the listener classes in separate files reach the adapter through their holder
        final ChatThreadAdapter adapter = ChatThreadAdapter.this;

        public MessageViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Called on every onBindViewHolder. Holders are recycled, so each bind must reset every
         * view it changes.
         */
        abstract void bind(Message message);
    }

    /**
     * Chat bubble for plain text. It draws direction, delivery state, SIM, date header, search
     * highlight and phone links, and handles tap and long-press selection.
     */
    final class TextViewHolder extends MessageViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public View rootContainer;
        public CardView bubble;
        public MessageContentTextView contentText;
        public TextView timestampText;
        public ImageView deliveredIndicator;
        public ImageView simIndicator;
        /**
         * Last bound message. onClick reads its animation and type.
         */
        private Message message;
        private TextView dateIndicator;
        private LinearLayout dateContainer;

        public TextViewHolder(View itemView) {
            super(itemView);
            rootContainer = itemView.findViewById(R.id.root_container);
            bubble = (CardView) itemView.findViewById(R.id.item_chat_text_container);
            contentText = (MessageContentTextView) itemView.findViewById(R.id.item_chat_text_content);
            timestampText = (TextView) itemView.findViewById(R.id.item_chat_text_timestamp);
            deliveredIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_delivered_state_indicator);
            simIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_sim_indicator);
            dateIndicator = (TextView) itemView.findViewById(R.id.item_chat_date_indicator);
            dateContainer = (LinearLayout) itemView.findViewById(R.id.item_chat_with_date_container);
            // Both the text and the surrounding bubble get click and long-click listeners, so a
            // press on either takes the same path.
            contentText.setOnClickListener(this);
            contentText.setOnLongClickListener(this);
            bubble.setOnLongClickListener(this);
            bubble.setOnClickListener(this);
            contentText.setLinksClickable(true);
        }

        @Override
        public final void bind(final Message msg) {
            message = msg;
            keepSelection(this, msg.getSmsId());
            boolean isIncoming;
            if (msg.getType() == 1) {
                isIncoming = true;
            } else {
                isIncoming = false;
            }
            boolean isDelivered;
            if (msg.getServerMessageId() != null) {
                isDelivered = true;
            } else {
                isDelivered = false;
            }
            if (msg.getServerMessageId() != null && !msg.getServerMessageId().equalsIgnoreCase("")) {
                isDelivered = true;
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) dateContainer.getLayoutParams();
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) bubble.getLayoutParams();
            // Outgoing bubbles align right and incoming ones left. Each side has a delivered and a
            // plain background, giving four combinations.
            if (!isIncoming) {
                layoutParams1.gravity = Gravity.RIGHT;
                if (isDelivered) {
                    bubble.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_delivered_out_sms));
                } else {
                    bubble.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_item_out_sms));
                }
            } else {
                layoutParams1.gravity = Gravity.LEFT;
                if (isDelivered) {
                    bubble.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_delivered_in_sms));
                } else {
                    bubble.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_item_in_sms));
                }
            }

            // Both margins are reset to 0 dp first, so a recycled holder does not keep earlier
            // spacing. Position 0, or NO_POSITION (-1), keeps the zero margins.
            int pos = getAdapterPosition();
            layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, bubble.getContext().getResources().getDisplayMetrics());
            layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, bubble.getContext().getResources().getDisplayMetrics());
            if (pos > 0) {
                boolean isPreviousSent = getMessage(pos - 1).getType() == 2;
                // extra spacing where the sender side changes
                if (!isIncoming ^ isPreviousSent) {
                    // Worked case: the previous message is type 2 and this one is incoming.
                    // !isIncoming is false and isPreviousSent is true, so the XOR is true and the
                    // top margin becomes 10 dp. With two outgoing messages in a row the XOR is
                    // false and the margin stays 0.
                    layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, bubble.getContext().getResources().getDisplayMetrics());
                } else {
                    layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, bubble.getContext().getResources().getDisplayMetrics());
                }
                if (pos == getItemCount() - 1) {
                    // Only the last row gets 15 dp below it, so it clears the list's bottom edge.
                    layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, bubble.getContext().getResources().getDisplayMetrics());
                } else {
                    layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, bubble.getContext().getResources().getDisplayMetrics());
                }
            }

            bubble.setLayoutParams(layoutParams1);

            dateContainer.setLayoutParams(layoutParams);

            // SIM id 0 shows the first SIM icon, 1 the second, and anything else hides it. For
            // incoming messages this choice is replaced below with different drawables.
            if (msg.simId == 0) {
                simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim1_chatthread, Global.getAppContext().getTheme()));
            } else if (1 == msg.simId) {
                simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim2_chatthread, Global.getAppContext().getTheme()));
            } else {
                simIndicator.setVisibility(View.GONE);
            }

            // The date header inside the bubble shows only when the message's dateVisible flag is
            // set, for example by deleteSelectedMessages for the first row.
            if (msg.dateVisible) {
                dateIndicator.setVisibility(View.VISIBLE);
                dateIndicator.setText(UtilFunctions.getDateLabel(new Date(msg.getTimestamp())));
            }
            else {
                dateIndicator.setVisibility(View.GONE);
            }

            timestampText.setText(UtilFunctions.formatTimeOfDay(msg.getTimestamp()));

            // The timestamp colour is reset to the default on every bind. The outgoing branches
            // then override it to white.
            timestampText.setTextColor(bubble.getResources().getColor(R.color.item_chat_text_timestamp_color));

            if (isIncoming) {
                contentText.setTextColor(ContextCompat.getColor(activity, R.color.item_chat_text_content_color));
                contentText.setLinkTextColor(ResourcesCompat.getColor(contentText.getContext().getResources(), R.color.in_sms_link_color, null));
                timestampText.setVisibility(View.VISIBLE);
                if (msg.simId == 0) {
                    simIndicator.setVisibility(View.VISIBLE);
                    simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim_1, Global.getAppContext().getTheme()));
                } else if (1 == msg.simId) {
                    simIndicator.setVisibility(View.VISIBLE);
                    simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim_2, Global.getAppContext().getTheme()));
                } else {
                    simIndicator.setVisibility(View.GONE);
                }
                deliveredIndicator.setVisibility(View.GONE);
            } else {
                contentText.setTextColor(Color.WHITE);
                contentText.setLinkTextColor(ResourcesCompat.getColor(contentText.getContext().getResources(), R.color.out_sms_link_color, null));
                // Outgoing status 64 replaces the background chosen above with the failed one and
                // the time with "Failed". Statuses 0, 4 and 7 get the double tick, 32 gets no
                // indicator, and any other status gets a single tick.
                if (msg.getStatus() == 64) {
                    deliveredIndicator.setVisibility(View.GONE);
                    bubble.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_sms_failed));
                    timestampText.setText("Failed");
                    timestampText.setTextColor(Color.WHITE);
                } else if (msg.getStatus() == 0 || msg.getStatus() == 4 || msg.getStatus() == 7) {
                    deliveredIndicator.setVisibility(View.VISIBLE);
                    timestampText.setTextColor(Color.WHITE);
                    contentText.setTextColor(Color.WHITE);
                    timestampText.setVisibility(View.VISIBLE);
                    deliveredIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_doubletick, Global.getAppContext().getTheme()));
                } else {
                    timestampText.setVisibility(View.VISIBLE);
                    timestampText.setTextColor(Color.WHITE);
                    if (msg.getStatus() != 32) {
                        deliveredIndicator.setVisibility(View.VISIBLE);
                        deliveredIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_done_gray, Global.getAppContext().getTheme()));
                    } else {
                        deliveredIndicator.setVisibility(View.GONE);
                    }
                }
            }

            // With a search active, matches in the body are highlighted. Otherwise the body is set
            // as is.
            if (TextUtils.isEmpty(searchText)) {
                contentText.setText(msg.getBody());
            } else {
                contentText.setText(UtilFunctions.highlightSearchText(searchText, msg.getBody()));
            }
            // Exceptions from linkifying are swallowed so the rest of the bind still completes.
            try {
                UtilFunctions.linkifyPhoneNumbers(contentText);
            } catch (Exception e) {
                /* Couldn't process */
            }
            // Only a holder bound at the last position consumes scrollToLatest. The animation is
            // posted so it runs after the view is laid out.
            if (scrollToLatest && (getItemCount() == getAdapterPosition() + 1)) {
                scrollToLatest = false;
                rootContainer.post(new AttachedAnimationRunnable(this, msg));
            }
        }

        /**
         * With an action mode open, a tap toggles selection. Otherwise it replays the message's
         * attached animation and, for status 64, opens the resend/delete dialog. The NO_POSITION
         * guard covers a holder whose item was removed before layout.
         */
        @Override
        public final void onClick(View view) {
            switch (view.getId()) {
                case R.id.item_chat_text_content:
                case R.id.item_chat_text_container:
                    UtilFunctions.hideKeyboard(activity);
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if (actionMode != null) {
                            toggleSelection(this, messages.get(getAdapterPosition()).getSmsId(), getAdapterPosition());
                        } else {
                            // Type 2 messages animate right-to-left and all others left-to-right.
                            // createAnimation may return null, in which case nothing plays.
                            AnimationSet set = AnimationUtils.createAnimation(message.getAttachedAnimation(),
                                    message.getType() == 2 ? AnimationUtils.Direction.RTL : AnimationUtils.Direction.LTR);
                            if (set != null) {
                                rootContainer.startAnimation(set);
                            }
                            final Message message = getMessage(getAdapterPosition());
                            if (message != null && message.getStatus() == 64) {
                                // The window background is made transparent so that only the
                                // dialog layout's own background, applied by
                                // applyDialogBackground, shows. Both row listeners receive the
                                // message and the dialog.
                                final Dialog dialog = new Dialog(activity);
                                View dialogContainer = LayoutInflater.from(activity).inflate(R.layout.dialog_resend_message, null);
                                LinearLayout resendMmsLnLayout = (LinearLayout) dialogContainer.findViewById(R.id.resendMessageLinearLayout);
                                LinearLayout deleteMessageLnLayout = (LinearLayout) dialogContainer.findViewById(R.id.deleteMessageLinearLayout);
                                resendMmsLnLayout.setOnClickListener(new ResendClickListener(this, message, dialog));
                                deleteMessageLnLayout.setOnClickListener(new FailedMessageDeleteClickListener(this, message, dialog));
                                dialog.setContentView(dialogContainer);
                                Window window = dialog.getWindow();
                                if (window != null) {
                                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                }
                                UtilFunctions.applyDialogBackground(activity, dialogContainer);
                                dialog.show();
                            }
                        }
                    }
                    break;
            }

        }

        /**
         * Starts an action mode only if the activity allows one and none is open. The item is
         * selected before startActionMode, so onPrepareActionMode already sees one message.
         * Returning true consumes the long press.
         */
        @Override
        public final boolean onLongClick(View view) {
            boolean handled = false;
            switch (view.getId()) {
                case R.id.item_chat_text_content:
                case R.id.item_chat_text_container:
                    UtilFunctions.hideKeyboard(activity);
                    if (!activity.actionModeDisabled && actionMode == null) {
                        int pos = getAdapterPosition();
                        if (pos != RecyclerView.NO_POSITION) {
                            toggleSelection(this, messages.get(pos).getSmsId(), pos);
                            actionMode = activity.startActionMode(actionModeCallback);
                            handled = true;
                        }
                    }
                    break;
            }
            return handled;
        }
    }

    /**
     * Shared-contact bubble. It shows upload, download and progress states and opens the contact
     * when tapped.
     */
    final class ContactViewHolder extends MessageViewHolder implements View.OnClickListener, View.OnLongClickListener{
        public CardView cardView;
        public LinearLayout container;
        public TextView senderName;
        public ProgressBar progressBar;
        public RelativeLayout mainLayout;
        public ImageView uploadDownloadIcon;
        public TextView timestampText;
        public ImageView deliveredIndicator;
        public ImageView simIndicator;
        private TextView dateIndicator;

        public ContactViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view_contact);
            container = (LinearLayout) itemView.findViewById(R.id.ll_parent_contact_msg_item_parent);
            senderName = (TextView) itemView.findViewById(R.id.senderNameTextView);

            progressBar = (ProgressBar) itemView.findViewById(R.id.contentProgBar);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.listMainLayout);
            uploadDownloadIcon = (ImageView) itemView.findViewById(R.id.imgv_upload_download_contact);
            timestampText = (TextView) itemView.findViewById(R.id.item_chat_text_timestamp);
            deliveredIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_delivered_state_indicator);
            simIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_sim_indicator);
            dateIndicator = (TextView) itemView.findViewById(R.id.item_chat_date_indicator);
            // Long-click on the main layout is attached in bind instead of here.
            uploadDownloadIcon.setOnClickListener(this);
            mainLayout.setOnClickListener(this);
        }

        @Override
        public final void bind(final Message baseChatModel) {
            // The cast relies on view type 2 being produced only by ContactViewChatModel messages.
            ContactViewChatModel chatModel = (ContactViewChatModel) baseChatModel;
            keepSelection(this, baseChatModel.getSmsId());
            senderName.setText(chatModel.contactName);
            if (chatModel.simId == 0) {
                simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim1_chatthread, Global.getAppContext().getTheme()));
            } else if (1 == chatModel.simId) {
                simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim2_chatthread, Global.getAppContext().getTheme()));
            } else {
                simIndicator.setVisibility(View.GONE);
            }
            timestampText.setText(UtilFunctions.formatTimeOfDay(chatModel.getTimestamp()));
            if (chatModel.dateVisible) {
                dateIndicator.setVisibility(View.VISIBLE);
                dateIndicator.setText(UtilFunctions.getDateLabel(new Date(chatModel.getTimestamp())));
            }
            else {
                dateIndicator.setVisibility(View.GONE);
            }
            // The icon and progress bar are hidden first, then the status branch decides which to
            // show.
            uploadDownloadIcon.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            // Outgoing (type 2): status 32 shows progress, 1 or 64 shows the upload icon, 2 a
            // single tick and 0 a double tick. Incoming (type 1): 3 shows the download icon, 32
            // progress, and 4 neither.
            if (chatModel.getType() == 2) {
                container.setGravity(Gravity.RIGHT);
                if (chatModel.getStatus() == 32) {
                    progressBar.setVisibility(View.VISIBLE);
                    uploadDownloadIcon.setVisibility(View.GONE);
                    deliveredIndicator.setVisibility(View.GONE);
                } else if (chatModel.getStatus() == 1 || chatModel.getStatus() == 64) {
                    progressBar.setVisibility(View.GONE);
                    uploadDownloadIcon.setVisibility(View.VISIBLE);
                    uploadDownloadIcon.setImageResource(R.drawable.ic_upload);
                    deliveredIndicator.setVisibility(View.GONE);
                } else if (chatModel.getStatus() == 2) {
                    deliveredIndicator.setVisibility(View.VISIBLE);
                    deliveredIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_done_gray, Global.getAppContext().getTheme()));
                } else if (chatModel.getStatus() == 0) {
                    deliveredIndicator.setVisibility(View.VISIBLE);
                    deliveredIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_doubletick, Global.getAppContext().getTheme()));
                }
            } else if (chatModel.getType() == 1) {
                deliveredIndicator.setVisibility(View.GONE);
                container.setGravity(Gravity.LEFT);
                if (chatModel.getStatus() == 3) {
                    uploadDownloadIcon.setVisibility(View.VISIBLE);
                    uploadDownloadIcon.setImageResource(R.drawable.ic_download);
                    progressBar.setVisibility(View.GONE);
                } else if (chatModel.getStatus() == 32) {
                    progressBar.setVisibility(View.VISIBLE);
                    uploadDownloadIcon.setVisibility(View.GONE);
                } else if (chatModel.getStatus() == 4) {
                    progressBar.setVisibility(View.GONE);
                    uploadDownloadIcon.setVisibility(View.GONE);
                }
            }
            mainLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            switch (v.getId()) {
                case R.id.imgv_upload_download_contact:
                    ContactViewChatModel chatModel = (ContactViewChatModel) messages.get(getAdapterPosition());
                    if (chatModel.getType() == 2) {
                        if (UtilFunctions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            controller.retryUpload(chatModel);
                            chatModel.setStatus(32);
                            progressBar.setVisibility(View.VISIBLE);
                            uploadDownloadIcon.setVisibility(View.GONE);
                            // Only the upload path also records the status change in MessageDao.
                            // The download path leaves that to the controller.
                            MessageDao.markMessageStatus(Global.getAppContext(), chatModel.getSmsId());
                        } else {
                            uploadDownloadIcon.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            chatModel.setStatus(64);
                            controller.onUploadBlocked(chatModel);
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    RequestCode.REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    } else {
                        // For an incoming contact the download icon is set again before the
                        // permission check, so it is correct whichever branch follows.
                        uploadDownloadIcon.setImageResource(R.drawable.ic_download);
                        if (UtilFunctions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            progressBar.setVisibility(View.VISIBLE);
                            uploadDownloadIcon.setVisibility(View.GONE);
                            chatModel.setStatus(32);
                            controller.startDownload(chatModel);
                        } else {
                            progressBar.setVisibility(View.GONE);
                            uploadDownloadIcon.setVisibility(View.VISIBLE);
                            chatModel.setStatus(64);
                            controller.onDownloadBlocked(chatModel);
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    RequestCode.REQUEST_WRITE_EXTERNAL_STORAGE);
                        }
                    }
                    break;
                // With an action mode open, a tap toggles selection. Otherwise an incoming contact
                // is parsed from its vCard file and passed to VCardContactInserter, and an
                // outgoing one opens the stored contact id in the contacts viewer.
                case R.id.listMainLayout:
                    CLog.log("relativeLayoutParent", "oncliced relative ");
                    ContactViewChatModel viewChatModel = (ContactViewChatModel) getMessage(getAdapterPosition());
                    try {
                        if (actionMode != null) {
                            toggleSelection(this, viewChatModel.getSmsId(), getAdapterPosition());
                        } else {
                            if (viewChatModel.getType() == 1) {
                                File file = new File(viewChatModel.getFilePath());
                                com.android.vcard.VCardParser_V21 parser = new com.android.vcard.VCardParser_V21();
                                com.android.vcard.VCardEntryConstructor handler = new com.android.vcard.VCardEntryConstructor();
                                handler.addEntryHandler(new VCardContactInserter(ContactViewHolder.this));
                                try {
                                    // try-with-resources closes the stream even when parsing
                                    // throws. The handler is cleared only after a full parse.
                                    try (FileInputStream mFileInputStream = new FileInputStream(file)) {
                                        parser.addInterpreter(handler);
                                        parser.parse(mFileInputStream);
                                        handler.clear();
                                    }
                                } catch (IOException | VCardException e) {
                                    e.printStackTrace();
                                    MessageUtils.showToast("Couldn't open contact ");
                                }
                            } else {
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,
                                        String.valueOf(viewChatModel.contactId));
                                i.setData(uri);
                                activity.startActivity(i);
                            }
                        }
                    } catch (Exception e) {
                        try {
                            Crashlytics.logException(e);
                        } catch (IllegalStateException ignored) {
                        }
                        if (viewChatModel.getFilePath() == null || viewChatModel.getFilePath().isEmpty()) {
                            MessageUtils.showToast(activity.getString(R.string.download_cotnact_msg));
                        } else
                            MessageUtils.showToast("Couldn't open contact " );
                    }
                    break;
            }
        }

        /**
         * Same rules as the text bubble's long-click: it starts a mode only if the activity allows
         * one and none is open, selecting the item first.
         */
        @Override
        public boolean onLongClick(View v) {
            boolean handled = false;
            switch (v.getId()) {
                case R.id.listMainLayout:
                    if (!activity.actionModeDisabled && actionMode == null) {
                        toggleSelection(this, messages.get(getAdapterPosition()).getSmsId(), getAdapterPosition());
                        actionMode = activity.startActionMode(actionModeCallback);
                        handled = true;
                    }
                    break;
            }
            return handled;
        }
    }

    /**
     * Date separator row. It shows Today, Yesterday or a formatted date.
     */
    final class DateViewHolder extends MessageViewHolder {
        private TextView dateText;

        public DateViewHolder(View itemView) {
            super(itemView);
            dateText = (TextView) itemView.findViewById(R.id.item_chat_date_indicator);
        }

        /**
         * The date is compared with now by year and day-of-year. If it is not today, one day is
         * subtracted from the current calendar and the test is repeated for Yesterday.
         * Calendar.add rolls the year back, so on the first day of a year the last day of the
         * previous year still counts as Yesterday. Older dates use the "dd MMM yyyy" pattern in
         * the default locale.
         */
        @Override
        public final void bind(final Message baseChatModel) {
            DateChatModel dateChatModel = (DateChatModel)baseChatModel;
            String text = "Today";
            Calendar today = Calendar.getInstance();
            Calendar dateToShow = Calendar.getInstance();
            dateToShow.setTime(dateChatModel.date);
            if (!(today.get(Calendar.YEAR) == dateToShow.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == dateToShow.get(Calendar.DAY_OF_YEAR))) {
                today.add(Calendar.DAY_OF_YEAR, -1);
                if (today.get(Calendar.YEAR) == dateToShow.get(Calendar.YEAR) && today.get(Calendar.DAY_OF_YEAR) == dateToShow.get(Calendar.DAY_OF_YEAR)) {
                    text = "Yesterday";
                }
                else {
                    text = new SimpleDateFormat("dd MMM yyyy").format(dateChatModel.date);
                }
            }
            dateText.setText(text);
        }
    }

    /**
     * Image MMS bubble. Its click and long-click are handled by listener objects created per bind,
     * not by this holder.
     */
    final class ImageViewHolder extends MessageViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public CardView cardView;
        public LinearLayout contentContainer;
        private ImageView mmsImage;
        public TextView timestampText;
        public ImageView deliveredIndicator;
        public ImageView simIndicator;
        private TextView dateIndicator;
        public ImageView downloadIcon;
        public ProgressBar progressBar;
        public ImageView uploadIcon;

        public ImageViewHolder(View itemView) {
            super(itemView);
            contentContainer = (LinearLayout) itemView.findViewById(R.id.contentWithBackground);
            cardView = (CardView) itemView.findViewById(R.id.item_chat_image_mms_card_view);
            mmsImage = (ImageView) itemView.findViewById(R.id.mmsImgView);
            timestampText = (TextView) itemView.findViewById(R.id.item_chat_text_timestamp);
            deliveredIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_delivered_state_indicator);
            simIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_sim_indicator);
            dateIndicator = (TextView) itemView.findViewById(R.id.item_chat_date_indicator);
            downloadIcon = (ImageView) itemView.findViewById(R.id.download_circle_imgv);
            progressBar = (ProgressBar) itemView.findViewById(R.id.downloading_prog_bar);
            uploadIcon = (ImageView) itemView.findViewById(R.id.uploadfile_circle_img);
        }

        @Override
        public final void bind(final Message baseChatModel) {
            ImageMMSChatModel chatModel = (ImageMMSChatModel) baseChatModel;
            keepSelection(this, chatModel.getSmsId());
            if (chatModel.simId == 0) {
                simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim1_chatthread, Global.getAppContext().getTheme()));
            } else if (1 == chatModel.simId) {
                simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim2_chatthread, Global.getAppContext().getTheme()));
            } else {
                simIndicator.setVisibility(View.GONE);
            }
            if (chatModel.dateVisible) {
                dateIndicator.setVisibility(View.VISIBLE);
                dateIndicator.setText(UtilFunctions.getDateLabel(new Date(chatModel.getTimestamp())));
            }
            else {
                dateIndicator.setVisibility(View.GONE);
            }
            timestampText.setText(UtilFunctions.formatTimeOfDay(chatModel.getTimestamp()));
            if (chatModel.getType() == 2) {
                contentContainer.setGravity(Gravity.RIGHT);
                cardView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_item_out_sms));
            } else {
                contentContainer.setGravity(Gravity.LEFT);
                cardView.setBackground(ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_item_in_sms));
            }
            // Progress, upload and download views are hidden first, then set by type and status.
            progressBar.setVisibility(View.GONE);
            uploadIcon.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
            if (chatModel.getType() == 2) {
                progressBar.setVisibility(View.GONE);
                // Outgoing: 32 loads the local file with a cross-fade under a spinner, 3 or 64
                // shows an upload button wired to this model, and 2 or 0 shows the image with a
                // single or double tick.
                if (chatModel.getStatus() == 32) {
                    progressBar.setVisibility(View.VISIBLE);
                    uploadIcon.setVisibility(View.GONE);
                    Glide.with(Global.getAppContext()).load(chatModel.getFilePath())
                            .placeholder(R.drawable.mms_default_image)
                            .crossFade().into(mmsImage);
                    deliveredIndicator.setVisibility(View.GONE);
                } else if (chatModel.getStatus() == 3 || chatModel.getStatus() == 64) {
                    progressBar.setVisibility(View.GONE);
                    uploadIcon.setVisibility(View.VISIBLE);
                    Glide.with(Global.getAppContext()).load(chatModel.getFilePath())
                            .placeholder(R.drawable.mms_default_image)
                            .into(mmsImage);
                    uploadIcon.setOnClickListener(new ImageUploadClickListener(this, chatModel));
                } else if (chatModel.getStatus() == 2 || chatModel.getStatus() == 0) {
                    progressBar.setVisibility(View.GONE);
                    uploadIcon.setVisibility(View.GONE);
                    Glide.with(Global.getAppContext()).load(chatModel.getFilePath())
                            .placeholder(R.drawable.mms_default_image)
                            .into(mmsImage);
                    if (chatModel.getStatus() == 2) {
                        deliveredIndicator.setVisibility(View.VISIBLE);
                        deliveredIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_done_gray, Global.getAppContext().getTheme()));
                    } else {
                        deliveredIndicator.setVisibility(View.VISIBLE);
                        deliveredIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_doubletick, Global.getAppContext().getTheme()));
                    }
                }
            } else if (chatModel.getType() == 1) {
                deliveredIndicator.setVisibility(View.GONE);
                // Incoming: 3 shows the placeholder and a download button, 32 the placeholder with
                // a spinner, and 4 loads the downloaded file. Loading the placeholder through
                // Glide replaces any image request left from an earlier bind of this view.
                if (chatModel.getStatus() == 3) {
                    downloadIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    Glide.with(Global.getAppContext()).load(Integer.valueOf(R.drawable.mms_default_image)).into(mmsImage);
                    downloadIcon.setOnClickListener(new ImageDownloadClickListener(this, chatModel));
                } else if (chatModel.getStatus() == 32) {
                    progressBar.setVisibility(View.VISIBLE);
                    downloadIcon.setVisibility(View.GONE);
                    Glide.with(Global.getAppContext()).load(Integer.valueOf(R.drawable.mms_default_image)).into(mmsImage);
                } else if (chatModel.getStatus() == 4) {
                    progressBar.setVisibility(View.GONE);
                    downloadIcon.setVisibility(View.GONE);
                    Glide.with(Global.getAppContext()).load(chatModel.getFilePath())
                            .placeholder(R.drawable.mms_default_image)
                            .into(mmsImage);
                }
            }
            // New listeners are created each bind, so they carry the currently bound model rather
            // than one from before recycling.
            mmsImage.setOnClickListener(new ImageClickListener(this, chatModel));
            mmsImage.setOnLongClickListener(new ImageLongClickListener(this, chatModel));
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Audio MMS bubble. It shows upload, download and progress states, and its tap and long-press
     * are handled by listener objects made in bind.
     */
    final class AudioViewHolder extends MessageViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public CardView cardView;
        public ImageView uploadIcon;
        public ImageView audioIcon;
        public LinearLayout container;
        public ProgressBar progressBar;
        public TextView timestampText;
        public ImageView deliveredIndicator;
        public ImageView simIndicator;
        private TextView dateIndicator;

        public AudioViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.card_view_audio_message_item_parent);
            uploadIcon = (ImageView) itemView.findViewById(R.id.uploadIMage);
            audioIcon = (ImageView) itemView.findViewById(R.id.audioImageIv);
            container = (LinearLayout) itemView.findViewById(R.id.ll_parent_audio_msg_item_parent);
            progressBar = (ProgressBar) itemView.findViewById(R.id.audioMMsProgressBar);
            timestampText = (TextView) itemView.findViewById(R.id.item_chat_text_timestamp);
            deliveredIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_delivered_state_indicator);
            simIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_sim_indicator);
            dateIndicator = (TextView) itemView.findViewById(R.id.item_chat_date_indicator);
        }

        @Override
        final void bind(final Message baseChatModel) {
            CLog.log("makeAudioVisible", "chat msg status " + baseChatModel.getStatus() + " " + baseChatModel.getType());
            keepSelection(this, baseChatModel.getSmsId());
            if (baseChatModel.simId == 0) {
                simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim1_chatthread, Global.getAppContext().getTheme()));
            } else if (1 == baseChatModel.simId) {
                simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim2_chatthread, Global.getAppContext().getTheme()));
            } else {
                simIndicator.setVisibility(View.GONE);
            }
            if (baseChatModel.dateVisible) {
                dateIndicator.setVisibility(View.VISIBLE);
                dateIndicator.setText(UtilFunctions.getDateLabel(new Date(baseChatModel.getTimestamp())));
            }
            else {
                dateIndicator.setVisibility(View.GONE);
            }
            timestampText.setText(UtilFunctions.formatTimeOfDay(baseChatModel.getTimestamp()));

            // Outgoing: 32 shows progress, 3 or 64 an upload button, and 2 or 0 a single or double
            // tick. Incoming: 3 shows the same icon view as a download button, 32 progress, and 4
            // neither.
            if (baseChatModel.getType() == 2) {
                container.setGravity(Gravity.RIGHT);
                if (baseChatModel.getStatus() == 32) {
                    progressBar.setVisibility(View.VISIBLE);
                    deliveredIndicator.setVisibility(View.GONE);
                } else if (baseChatModel.getStatus() == 3 || baseChatModel.getStatus() == 64) {
                    deliveredIndicator.setVisibility(View.GONE);
                    uploadIcon.setImageResource(R.drawable.ic_upload);
                    uploadIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    uploadIcon.setOnClickListener(new AudioUploadClickListener(this, baseChatModel));
                } else if (baseChatModel.getStatus() == 2 || baseChatModel.getStatus() == 0) {
                    CLog.log(TAG, " Audio reos mms is processe " + baseChatModel.getSmsId());
                    progressBar.setVisibility(View.GONE);
                    uploadIcon.setVisibility(View.GONE);
                    timestampText.setVisibility(View.VISIBLE);
                    deliveredIndicator.setVisibility(View.VISIBLE);
                    if (baseChatModel.getStatus() == 0) {
                        deliveredIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_doubletick, Global.getAppContext().getTheme()));
                    } else {
                        deliveredIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_done_gray, Global.getAppContext().getTheme()));
                    }
                }
            } else if (baseChatModel.getType() == 1) {
                container.setGravity(Gravity.LEFT);
                deliveredIndicator.setVisibility(View.GONE);
                if (baseChatModel.getStatus() == 3) {
                    uploadIcon.setImageResource(R.drawable.ic_download);
                    uploadIcon.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    uploadIcon.setOnClickListener(new AudioDownloadClickListener(this, baseChatModel));
                } else if (baseChatModel.getStatus() == 32) {
                    progressBar.setVisibility(View.VISIBLE);
                    uploadIcon.setVisibility(View.GONE);
                } else if (baseChatModel.getStatus() == 4) {
                    progressBar.setVisibility(View.GONE);
                    uploadIcon.setVisibility(View.GONE);
                }
            }
            // The listeners are set on the container and rebuilt each bind with the current model.
            container.setOnClickListener(new AudioClickListener(this, baseChatModel));
            container.setOnLongClickListener(new AudioLongClickListener(this, baseChatModel));
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }

    /**
     * Location bubble with a lite MapView. The GoogleMap reaches the holder through onMapReady,
     * possibly after the first bind.
     */
    final class MapViewHolder extends MessageViewHolder implements OnMapReadyCallback {
        private TextView dateIndicator;
        public MapView mapView;
        public TextView messageText;
        public CardView cardView;
        public GoogleMap map;
        public LinearLayout container;
        public TextView timestampText;
        public ImageView deliveredIndicator;
        public ImageView simIndicator;
        public FrameLayout mapContainer;
        public TextView failedText;
        private MapPickerListener mapListener;

        public MapViewHolder(View itemView) {
            super(itemView);
            mapView = (MapView) itemView.findViewById(R.id.lite_listrow_map);
            cardView = (CardView) itemView.findViewById(R.id.card_view_map);
            messageText = (TextView) itemView.findViewById(R.id.lite_listrow_text);
            container = (LinearLayout) itemView.findViewById(R.id.map_parent_ll);
            mapContainer = (FrameLayout) itemView.findViewById(R.id.containerFrameLayout);
            failedText = (TextView) itemView.findViewById(R.id.tv_msg_fail_map_view);
            timestampText = (TextView) itemView.findViewById(R.id.item_chat_text_timestamp);
            deliveredIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_delivered_state_indicator);
            simIndicator = (ImageView) itemView.findViewById(R.id.item_chat_text_sim_indicator);
            dateIndicator = (TextView) itemView.findViewById(R.id.item_chat_date_indicator);
        }

        @Override
        final void bind(final Message baseChatModel) {
            MapViewChatModel chatModel = (MapViewChatModel) baseChatModel;
            // The model is stored in the MapView's tag so that onMapReady, arriving after any
            // number of binds, draws the latest bound location.
            mapView.setTag(chatModel);
            keepSelection(this, chatModel.getSmsId());
            if (chatModel.simId == 0) {
                simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim1_chatthread, Global.getAppContext().getTheme()));
            } else if (1 == chatModel.simId) {
                simIndicator.setVisibility(View.VISIBLE);
                simIndicator.setImageDrawable(VectorDrawableCompat.create(Global.getAppContext().getResources(), R.drawable.ic_sim2_chatthread, Global.getAppContext().getTheme()));
            } else {
                simIndicator.setVisibility(View.GONE);
            }
            if (chatModel.dateVisible) {
                dateIndicator.setVisibility(View.VISIBLE);
                dateIndicator.setText(UtilFunctions.getDateLabel(new Date(chatModel.getTimestamp())));
            }
            else {
                dateIndicator.setVisibility(View.GONE);
            }
            timestampText.setText(UtilFunctions.formatTimeOfDay(chatModel.getTimestamp()));
            // The address line is hidden when it is null or is the literal text "null" after
            // trimming.
            if (chatModel.locationAddress == null || chatModel.locationAddress.trim().equals("null")) {
                messageText.setVisibility(View.GONE);
            } else {
                messageText.setVisibility(View.VISIBLE);
                messageText.setText(chatModel.locationAddress);
            }
            if (chatModel.getType() == 1) {
                container.setGravity(Gravity.LEFT);
                cardView.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_item_in_sms));
                deliveredIndicator.setVisibility(View.GONE);
            } else {
                container.setGravity(Gravity.RIGHT);
                cardView.setBackground(ContextCompat.getDrawable(activity, R.drawable.background_item_out_sms));
                if (chatModel.getStatus() == 2) {
                    deliveredIndicator.setVisibility(View.VISIBLE);
                    deliveredIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_done_gray, Global.getAppContext().getTheme()));
                } else if (chatModel.getStatus() == 0) {
                    deliveredIndicator.setVisibility(View.VISIBLE);
                    deliveredIndicator.setImageDrawable(VectorDrawableCompat.create(itemView.getResources(), R.drawable.ic_doubletick, Global.getAppContext().getTheme()));
                } else if (chatModel.getStatus() == 64) {
                    deliveredIndicator.setVisibility(View.GONE);
                }
            }
            mapView.setOnLongClickListener(new MapViewLongClickListener(this, chatModel));
            container.setOnLongClickListener(new MapContainerLongClickListener(this, chatModel));
            // Replaced on every bind. The map click handlers set in onMapReady read this field, so
            // they follow the current model.
            mapListener = new MapClickListener(this, chatModel);
            // A recycled holder whose map is already ready is cleared and redrawn here. Before the
            // map is ready, onMapReady draws it from the tag instead.
            if (map != null) {
                map.clear();
                initMap(map, chatModel);
            }
        }

        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Initializes Maps with the application context before the map is used.
            MapsInitializer.initialize(Global.getAppContext().getApplicationContext());
            map = googleMap;
            final MapViewChatModel model = (MapViewChatModel) mapView.getTag();

            // Nothing is drawn or wired until both the tagged model and the map exist. A tap
            // forwards the tapped point to mapListener, and a long press asks it to reset.
            if (model != null && map != null && model != null) {
                initMap(map, model);
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

                    @Override
                    public void onMapClick(LatLng latLng) {
                        mapListener.onLocationSelected(latLng);
                    }
                });
                map.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        mapListener.onReset();
                    }
                });
            }
        }

        /**
         * Sets the normal map type, enables the toolbar and the my-location button, and then, when
         * a model is given, centres the camera on its location at zoom 13 with a marker titled by
         * locationName.
         */
        private void initMap(GoogleMap map, MapViewChatModel model) {
            if (map != null) {
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                UiSettings setting = map.getUiSettings();
                setting.setMapToolbarEnabled(true);
                setting.setMyLocationButtonEnabled(true);
            }
            if (model != null && map != null) {
                LatLng location = model.location;
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 13));

                map.addMarker(new MarkerOptions().position(location).title(model.locationName));
                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            }
        }
    }

    /**
     * Opens the info dialog for one message, tagged with the activity's class name.
     */
    private void showMessageInfo(Message message) {
        MessageInfoDialog.newInstance(message, false)
                .show(activity.getSupportFragmentManager(), RChatThreadActivity.class.getSimpleName());
    }

    /**
     * Flips select-all. The first chosen message is saved for the star action before the map is
     * cleared, so in select-all mode nothing is excluded at first. Turning it off ends the action
     * mode. Turning it on refreshes the menu, and every row is rebound so keepSelection draws the
     * new state. For example, one message picked by long-press followed by select-all leaves
     * firstSelectedMessage set, an empty map, and every row shown as selected.
     */
    private void toggleSelectAll() {
        selectionMode = !selectionMode;
        if (selectedMessages != null && selectedMessages.size() > 0) {
            firstSelectedMessage = selectedMessages.valueAt(0);
        }
        selectedMessages.clear();
        if (!selectionMode && actionMode != null) {
            actionMode.finish();
        }
        if (actionMode != null) {
            actionMode.invalidate();
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the selection, leaves select-all and rebinds all rows. onDestroyActionMode calls it,
     * so every way of ending the mode resets the selection.
     */
    private void clearSelection() {
        selectedMessages.clear();
        selectionMode = false;
        notifyDataSetChanged();
        CLog.log(TAG, "clearselection ");
    }

    /**
     * In select-all mode a tap adds a message to the exclusion map and unhighlights it, and a
     * second tap removes it and highlights it again. Only text, contact and map holders respond in
     * that mode. Normally a tap adds or removes the message for all five holder types, then the
     * mode finishes when the map becomes empty or is refreshed otherwise.
     */
    private void toggleSelection(MessageViewHolder vh, String smsId, int position) {
        if (selectionMode) {
            // in select-all mode the map holds the messages left out of the selection
            if (vh instanceof TextViewHolder) {
                TextViewHolder textVh = (TextViewHolder) vh;
                if (selectedMessages.get(smsId) == null) {
                    selectedMessages.put(smsId, messages.get(position));
                    textVh.bubble.setSelected(false);
                } else {
                    textVh.bubble.setSelected(true);
                    selectedMessages.remove(smsId);
                }
            } else if (vh instanceof ContactViewHolder) {
                ContactViewHolder contactVh = (ContactViewHolder) vh;
                if (selectedMessages.get(smsId) == null) {
                    selectedMessages.put(smsId, messages.get(position));
                    contactVh.cardView.setSelected(false);
                } else {
                    contactVh.cardView.setSelected(true);
                    selectedMessages.remove(smsId);
                }
            } else if (vh instanceof MapViewHolder) {
                MapViewHolder mapVh = (MapViewHolder) vh;
                if (selectedMessages.get(smsId) == null) {
                    selectedMessages.put(smsId, messages.get(position));
                    mapVh.mapContainer.setSelected(false);
                } else {
                    mapVh.mapContainer.setSelected(true);
                    selectedMessages.remove(smsId);
                }
            }
        } else {
            if (vh instanceof TextViewHolder) {
                TextViewHolder textVh = (TextViewHolder) vh;
                if (selectedMessages.get(smsId) != null) {
                    selectedMessages.remove(smsId);
                    textVh.bubble.setSelected(false);
                } else {
                    textVh.bubble.setSelected(true);
                    // Text and contact rows add a message only when the position is still inside
                    // the list, but the highlight is set either way.
                    if (messages.size() > position) {
                        selectedMessages.put(smsId, messages.get(position));
                    }
                }
                textVh.bubble.invalidate();
            } else if (vh instanceof ContactViewHolder) {
                ContactViewHolder contactVh = (ContactViewHolder) vh;
                if (selectedMessages.get(smsId) != null) {
                    selectedMessages.remove(smsId);
                    contactVh.cardView.setSelected(false);
                } else {
                    contactVh.cardView.setSelected(true);
                    if (messages.size() > position) {
                        selectedMessages.put(smsId, messages.get(position));
                    }
                }
            } else if (vh instanceof MapViewHolder) {
                MapViewHolder mapVh = (MapViewHolder) vh;
                if (selectedMessages.get(smsId) != null) {
                    selectedMessages.remove(smsId);
                    mapVh.mapContainer.setSelected(false);
                } else {
                    mapVh.mapContainer.setSelected(true);
                    selectedMessages.put(smsId, messages.get(position));
                }
            } else if (vh instanceof ImageViewHolder) {
                ImageViewHolder imageVh = (ImageViewHolder) vh;
                if (selectedMessages.get(smsId) != null) {
                    selectedMessages.remove(smsId);
                    imageVh.cardView.setSelected(false);
                } else {
                    imageVh.cardView.setSelected(true);
                    selectedMessages.put(smsId, messages.get(position));
                }
            } else if (vh instanceof AudioViewHolder) {
                AudioViewHolder audioVh = (AudioViewHolder) vh;
                if (selectedMessages.get(smsId) != null) {
                    selectedMessages.remove(smsId);
                    audioVh.cardView.setSelected(false);
                } else {
                    audioVh.cardView.setSelected(true);
                    selectedMessages.put(smsId, messages.get(position));
                }
            }
            // Finishing on an empty map calls clearSelection through onDestroyActionMode.
            // Otherwise invalidate runs onPrepareActionMode again so the menu matches the new
            // count.
            if (actionMode != null) {
                if (selectedMessages.size() <= 0) {
                    actionMode.finish();
                } else {
                    actionMode.invalidate();
                }
            }
        }
    }

    /**
     * Redraws a recycled holder's selected state from the map. A null id returns at once and
     * leaves whatever state the holder last had.
     */
    private void keepSelection(MessageViewHolder vh, String smsId) {
        if (smsId == null) {
            return;
        }
        if (selectionMode) {
            try {
                // In select-all mode a row is highlighted unless its id is in the exclusion map.
                // Image rows are always shown highlighted.
                if (selectionMode) {
                    if (vh instanceof TextViewHolder) {
                        if (selectedMessages.get(smsId) != null) {
                            ((TextViewHolder) vh).bubble.setSelected(false);
                        } else {
                            ((TextViewHolder) vh).bubble.setSelected(true);
                        }
                    } else if (vh instanceof ContactViewHolder) {
                        ((ContactViewHolder) vh).cardView.setSelected(selectedMessages.get(smsId) == null);
                    } else if (vh instanceof MapViewHolder) {
                        ((MapViewHolder) vh).mapContainer.setSelected(selectedMessages.get(smsId) == null);
                    } else if (vh instanceof ImageViewHolder) {
                        ((ImageViewHolder) vh).cardView.setSelected(true);
                    } else if (vh instanceof AudioViewHolder) {
                        ((AudioViewHolder) vh).cardView.setSelected(selectedMessages.get(smsId) == null);
                    }
                } else {
                    if (vh instanceof TextViewHolder) {
                        ((TextViewHolder) vh).bubble.setSelected(false);
                    } else if (vh instanceof ContactViewHolder) {
                        ((ContactViewHolder) vh).cardView.setSelected(false);
                    } else if (vh instanceof MapViewHolder) {
                        ((MapViewHolder) vh).mapContainer.setSelected(false);
                    } else if (vh instanceof ImageViewHolder) {
                        ((ImageViewHolder) vh).cardView.setSelected(false);
                    }
                }
            } catch (Exception e) {
                // Exceptions while redrawing are logged and reported, and the bind goes on.
                CLog.log(TAG, "Exception: " + e);
                try {
                    Crashlytics.logException(e);
                } catch (IllegalStateException ignored) {
                }
            }
        } else {
            try {
                // Normally a row is highlighted only if its id is in the map. An empty id is
                // reported to Crashlytics and the holder's state is left untouched.
                if (smsId.isEmpty()) {
                    try {
                        Crashlytics.log("smsId is empty in keepSelection in chatadapter");
                    } catch (IllegalStateException ignored) {
                    }
                } else if (selectedMessages.get(smsId) != null) {
                    if (vh instanceof TextViewHolder) {
                        ((TextViewHolder) vh).bubble.setSelected(true);
                    } else if (vh instanceof ContactViewHolder) {
                        ((ContactViewHolder) vh).cardView.setSelected(true);
                        CLog.log(TAG, "parentRl settign true " + smsId);
                    } else if (vh instanceof MapViewHolder) {
                        ((MapViewHolder) vh).mapContainer.setSelected(true);
                    } else if (vh instanceof ImageViewHolder) {
                        ((ImageViewHolder) vh).cardView.setSelected(true);
                    } else if (vh instanceof AudioViewHolder) {
                        ((AudioViewHolder) vh).cardView.setSelected(true);
                    }
                } else {
                    if (vh instanceof TextViewHolder) {
                        ((TextViewHolder) vh).bubble.setSelected(false);
                    } else if (vh instanceof ContactViewHolder) {
                        ((ContactViewHolder) vh).cardView.setSelected(false);
                    } else if (vh instanceof MapViewHolder) {
                        ((MapViewHolder) vh).mapContainer.setSelected(false);
                    } else if (vh instanceof ImageViewHolder) {
                        ((ImageViewHolder) vh).cardView.setSelected(false);
                    } else if (vh instanceof AudioViewHolder) {
                        ((AudioViewHolder) vh).cardView.setSelected(false);
                    }
                }
            } catch (Exception e) {
                try {
                    Crashlytics.logException(e);
                } catch (IllegalStateException ignored) {
                }
            }
        }
    }

    // Accessors for the listener classes kept in separate files.
    static void showMessageInfoOf(ChatThreadAdapter adapter, Message message) {
        // Lets code outside this class call the private showMessageInfo on a given adapter.
        adapter.showMessageInfo(message);
    }

    static void toggleSelectionOf(ChatThreadAdapter adapter, MessageViewHolder vh, String smsId, int position) {
        // Forwards to toggleSelection with the caller's holder, id and position, so the same
        // selection rules apply.
        adapter.toggleSelection(vh, smsId, position);
    }

    static void toggleSelectAllOf(ChatThreadAdapter adapter) {
        // Forwards to toggleSelectAll, which also refreshes or ends the action mode.
        adapter.toggleSelectAll();
    }

    static void clearSelectionOf(ChatThreadAdapter adapter) {
        // Forwards to clearSelection, which resets both the map and select-all and rebinds every
        // row.
        adapter.clearSelection();
    }

    static void keepSelectionOf(ChatThreadAdapter adapter, MessageViewHolder vh, String smsId) {
        // Forwards to keepSelection, so a holder can redraw its selected state outside
        // onBindViewHolder.
        adapter.keepSelection(vh, smsId);
    }
}
