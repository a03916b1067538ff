/*
 * Shows starred messages in a RecyclerView and runs a multi-select action mode over them. A long
 * press starts the mode, and taps then toggle adapter positions in a shared selection set. The
 * mode's menu copies, shares, forwards, unstars or deletes those messages. Unstarring and deleting
 * drop the items from the in-memory list on the main thread, run the database update in the
 * background, then refresh and show the activity's empty view if nothing remains. Ending the mode
 * clears the selection, so the selected items must be read before the mode is finished.
 */
package com.evrevex.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.StarredMessage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.evrevex.Global;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.CircleCropTransformation;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.ui.view.avatar.AvatarUtils;
import com.evrevex.ui.view.customview.CircleImageView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

final class StarredMessageAdapter extends RecyclerView.Adapter<StarredMessageViewHolder> {
    /**
     * Placeholder avatars are created once in the constructor and reused for every row.
     */
    private Drawable defaultContactIcon = null;
    private Drawable defaultGroupIcon = null;
    /**
     * Holds the adapter positions of the selected rows. It is a hash set, so its iteration order
     * is neither selection order nor list order; it is emptied whenever the action mode is
     * destroyed.
     */
    HashSet<Integer> selectedPositions;
    /**
     * Non-null only while the selection mode is running; the click listeners test it to choose
     * between toggling a selection and opening a conversation.
     */
    ActionMode actionMode;
    /**
     * Assigned each time showDeleteDialog inflates the dialog layout, and read by the
     * standard-dialog button handler.
     */
    CheckBox dontShowCheckBox;
    /**
     * The don't-show choice of the custom delete dialog; the toggle listener flips it and the
     * confirm handler reads it.
     */
    boolean dontShowChecked = false;
    /**
     * Filled in by onPrepareActionMode so the single-click listener can change visibility as the
     * selection grows or shrinks; each stays null until the mode has been prepared once.
     */
    MenuItem copyItem,
            shareItem,
            forwardItem,
            selectAllItem,
            deleteItem,
            infoItem;
    List<StarredMessage> messages;
    StarredMessageActivity activity;
    ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Every title is wrapped in a black ForegroundColorSpan over its full length, so the
            // menu text is drawn in black instead of the theme's text colour.
            mode.getMenuInflater().inflate(R.menu.action_mode_chat_menu_thread, menu);
            MenuItem infoMenuItem = menu.findItem(R.id.action_info);
            SpannableString s1 = new SpannableString(activity.getString(R.string.info));
            s1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s1.length(), 0);

            infoMenuItem.setTitle(s1);
            infoMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            MenuItem starItem = menu.findItem(R.id.action_star);

            SpannableString s2 = new SpannableString(activity.getString(R.string.star));
            s2.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s2.length(), 0);

            starItem.setTitle(s2);
            starItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

            starItem.setIcon(R.drawable.ic_star_white_24dp);


            MenuItem selectAllMenuItem = menu.findItem(R.id.action_selectDeselectAll_chat_thread);

            VectorDrawableCompat selectAllIcon = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_select_all, null);

            SpannableString s = new SpannableString(activity.getString(R.string.select_all));
            s.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s.length(), 0);


            selectAllMenuItem.setTitle(s);
            selectAllMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            selectAllMenuItem.setIcon(selectAllIcon);

            MenuItem shareItem = menu.findItem(R.id.action_share);
            SpannableString s3 = new SpannableString(activity.getString(R.string.share));
            s3.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s3.length(), 0);
            shareItem.setTitle(s3);
            shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            MenuItem forwardItem = menu.findItem(R.id.action_forward);

            SpannableString s4 = new SpannableString(activity.getString(R.string.forward));
            s4.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s4.length(), 0);

            forwardItem.setTitle(s4);
            forwardItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            MenuItem copyItem = menu.findItem(R.id.action_copy);
            VectorDrawableCompat copyIcon = VectorDrawableCompat.create(activity.getResources(), R.drawable.ic_content_copy_white_24dp, null);

            SpannableString s5 = new SpannableString(activity.getString(R.string.copy));
            s5.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s5.length(), 0);

            copyItem.setTitle(s5);
            copyItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            copyItem.setIcon(copyIcon);

            MenuItem deleteItem = menu.findItem(R.id.action_delete);
            SpannableString s6 = new SpannableString(activity.getString(R.string.delete));
            s6.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s6.length(), 0);
            deleteItem.setTitle(s6);
            deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Delete is also hidden in onPrepareActionMode and in the click listener, and no code
            // here shows it again.
            deleteItem.setVisible(false);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Caches the menu items in fields each time the mode is prepared, so the click
            // listener can update them directly instead of invalidating the mode.
            copyItem = menu.findItem(R.id.action_copy);
            shareItem = menu.findItem(R.id.action_share);
            forwardItem = menu.findItem(R.id.action_forward);
            selectAllItem = menu.findItem(R.id.action_selectDeselectAll_chat_thread);
            deleteItem = menu.findItem(R.id.action_delete);
            infoItem = menu.findItem(R.id.action_info);

            infoItem.setVisible(false);
            selectAllItem.setVisible(false);
            deleteItem.setVisible(false);
            // Copy is offered only for a single selection because the copy handler takes just one
            // message; share and forward are shown either way, while info and select-all stay
            // hidden.
            if (selectedPositions.size() > 1) {

                shareItem.setVisible(true);
                forwardItem.setVisible(true);
                copyItem.setVisible(false);

            } else {
                shareItem.setVisible(true);
                forwardItem.setVisible(true);
                copyItem.setVisible(true);

            }

            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                // Select-all and info do nothing here; they break out to the final return true,
                // which marks the click as handled.
                case R.id.action_selectDeselectAll_chat_thread:
                    break;

                case R.id.action_settings:
                    mode.finish();
                    return true;
                case R.id.action_info:
                    break;
                case R.id.action_star:
                    // The unstar task removes the rows and finishes the mode itself; returning
                    // false reports this click as unhandled.
                    new UnstarMessagesTask(StarredMessageAdapter.this).execute();
                    return false;
                case R.id.action_delete:

                    // Deleting needs the app to be the default SMS app; otherwise that request is
                    // started and nothing is deleted on this tap.
                    boolean isDefault = UtilFunctions.isDefaultSmsApp();
                    if (!isDefault) {
                        UtilFunctions.requestDefaultSmsApp(activity, null, "", "MESSAGE_DELETE");
                    } else {
                        // The preference defaults to true, so the first delete always asks; once
                        // the user confirms with don't-show on, later deletes go straight to
                        // deleteSelectedMessages.
                        if (Prefs.getBoolean("KEY_SHOW_DELETE_DIALOGE", true)) {
                            showDeleteDialog();
                        } else
                            deleteSelectedMessages();

                    }
                    break;

                case R.id.action_share:
                    // With an empty selection nothing is shared and the mode stays open.
                    if (!selectedPositions.isEmpty()) {
                        StringBuilder body = new StringBuilder();
                        int i = 0;
                        // Puts a newline between bodies but none at the end: three selected
                        // messages give body1, newline, body2, newline, body3, in the set's
                        // iteration order.
                        for (Integer position : selectedPositions) {

                            body.append(messages.get(position).body);
                            if (++i != selectedPositions.size())
                                body.append("\n");

                        }
                        UtilFunctions.shareText(activity, body.toString());
                        MessageUtils.showToast(activity.getString(R.string.share));

                        mode.finish();
                    }

                    break;

                case R.id.action_forward:
                    if (!selectedPositions.isEmpty()) {
                        ArrayList<String> body = new ArrayList<>();
                        // Each body is added separately, in the set's iteration order, and the
                        // list goes to forwardTexts instead of one joined string.
                        for (Integer position : selectedPositions) {
                            body.add(messages.get(position).body);
                        }

                        UtilFunctions.forwardTexts(activity, body);
                        mode.finish();
                    }
                    break;

                case R.id.action_copy:
                    if (!selectedPositions.isEmpty()) {
                        // Copies only the first element from the set's iterator; the menu shows
                        // copy only for a single selection, where that element is the one selected
                        // message.
                        int first = selectedPositions.iterator().next();
                        UtilFunctions.copyToClipboard(activity, "com.example.clipboardlabel", messages.get(first).body);
                        MessageUtils.showToast(activity.getString(R.string.copied));
                        mode.finish();
                    }
                    break;
                // Items not listed above return false, so the action mode treats them as
                // unhandled.
                default:
                    return false;

            }
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Clearing actionMode lets the next long press start a new mode, and the full refresh
            // redraws every row without its selection overlay.
            actionMode = null;
            selectedPositions.clear();
            notifyDataSetChanged();
        }
    };

    /**
     * Stores the caller's list reference, so the removals made by the delete and unstar paths act
     * on that same list. The placeholder icons are resolved with the activity's theme.
     */
    public StarredMessageAdapter(StarredMessageActivity activity, List<StarredMessage> messages) {
        this.activity = activity;
        this.messages = messages;
        selectedPositions = new HashSet<>();
        defaultContactIcon = VectorDrawableCompat.create(activity.getResources(), R.drawable.icon_main_tab, activity.getTheme());
        defaultGroupIcon = VectorDrawableCompat.create(activity.getResources(), R.drawable.icon_commercial_group_default, activity.getTheme());
    }

    @Override
    public StarredMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StarredMessageViewHolder holder = new StarredMessageViewHolder(activity.getLayoutInflater().inflate(R.layout.item_starred
                , parent, false));
        // Listeners are attached once per created holder and read its adapter position at click
        // time, so they stay correct when the holder is rebound to other rows.
        holder.rootView.setOnLongClickListener(new StarredMessageLongClickListener(this, holder));
        holder.rootView.setOnClickListener(new StarredMessageClickListener(this, holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(StarredMessageViewHolder holder, int position) {
        final StarredMessageViewHolder messageViewHolder = holder;
        StarredMessage message = messages.get(position);
        // Every bind either sets or clears the overlay, because a recycled holder still carries
        // the state of the row it showed before.
        if (selectedPositions.contains(messageViewHolder.getAdapterPosition())) {
            messageViewHolder.showSelection();
        } else {
            messageViewHolder.clearSelection();
        }
        Drawable contactDefaultDrawable = defaultContactIcon;

        // A non-null groupIcon marks the row as a commercial group message, which is shown with
        // the group name and the group icon instead of contact details.
        boolean isCommercialMessage = (message.groupIcon != null) ? true : false;

        if (isCommercialMessage) {

            messageViewHolder.titleView.setText(message.groupName);
            messageViewHolder.avatarImage.setBackground(null);
            messageViewHolder.avatarImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            // Below Lollipop, a letter drawable built from the group name replaces the vector
            // group icon as the placeholder and error image.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                contactDefaultDrawable = AvatarUtils.getLetterDrawable(message.groupName);
            else
                contactDefaultDrawable = defaultGroupIcon;

            Glide.with(Global.getInstance())
                    .load(message.groupIcon)
                    .placeholder(contactDefaultDrawable)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(contactDefaultDrawable)
                    .into(messageViewHolder.avatarImage);
        } else {
            // Uses the contact id as the title when there is no system name.
            messageViewHolder.titleView.setText((message.systemName == null) ? message.contactJid : message.systemName);

            Uri contactImageUri = null;
            Drawable drawable = contactDefaultDrawable;
            // Only a named contact gets a photo URI and a letter from its system name. Otherwise a
            // letter comes from contactJid only if it starts with a letter, so an id starting with
            // a digit or '+' keeps the default contact icon; the chosen drawable becomes Glide's
            // error image.
            if (message.systemName != null && message.systemName.length() > 0) {
                contactImageUri = message.photoUri != null ? Uri.parse(message.photoUri) : null;
                drawable = AvatarUtils.getLetterDrawable(message.systemName);

            } else if (!TextUtils.isEmpty(message.contactJid) && Character.isLetter(message.contactJid.charAt(0))) {
                drawable = AvatarUtils.getLetterDrawable(message.contactJid);
            }
            messageViewHolder.avatarImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            Glide.with(messageViewHolder.avatarImage.getContext())
                    .load(contactImageUri)
                    .centerCrop()
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .transform(new CircleCropTransformation(messageViewHolder.avatarImage.getContext()))
                    .error(drawable)
                    .into(messageViewHolder.avatarImage);

        }

        messageViewHolder.bodyView.setText(message.body);
        // If formatRelativeDate throws NumberFormatException for this date, the time field is
        // blanked instead of the bind failing.
        try {
            messageViewHolder.timeView.setText(UtilFunctions.formatRelativeDate(message.date));
        } catch (final NumberFormatException e) {
            messageViewHolder.timeView.setText("");
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Does nothing outside the action mode.
     */
    public void setActionModeTitle(String title) {
        if (actionMode != null)
            actionMode.setTitle(title);
    }

    /**
     * Removes the selected messages from the list on the main thread in onPreExecute, deletes them
     * from the store in doInBackground, then refreshes on the main thread. It must run while
     * selectedPositions still holds the selection, because onPreExecute reads the set before
     * finishing the mode.
     */
    public void deleteSelectedMessages() {
        new AsyncTask() {
            // Quoted, comma-separated ids that appear only in the log line; the store call
            // receives deletedIds instead.
            StringBuilder idsBuilder = new StringBuilder();
            // Holds the quoted uuid of the first visited position only, which is passed as the
            // store call's first argument.
            StringBuilder mConvUUID = new StringBuilder();
            private boolean deleteFromBothTables = false;
            ArrayList<String> deletedIds = new ArrayList<>();
            private boolean cancelled = false;
            private String[] idsArray;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                int tempPrivateCount = 0;
                int deletedCount = 0;
                // Iterating a TreeSet copy visits positions in ascending order, which the
                // deletedCount shift relies on: with 2 and 5 selected, index 2 is removed first,
                // then index 5 - 1 = 4, which holds the item that was at 5.
                for (Integer pos : new TreeSet<Integer>(selectedPositions)) {
                    int position = pos;
                    if (idsBuilder.length() != 0)
                        idsBuilder.append(",");
                    if (tempPrivateCount == 0) {
                        // The uuid is read before any removal, so it belongs to the lowest
                        // selected row.
                        mConvUUID.append("'").append(messages.get(position).uuid).append("'");
                    }
                    tempPrivateCount++;
                    // Earlier removals shift the remaining items down by deletedCount
                    if (messages.size() > position - deletedCount) {
                        StarredMessage temp = messages.get(position - deletedCount);
                        messages.remove(position - deletedCount);
                        deletedCount++;
                        idsBuilder.append("'").append(temp.messageUuid).append("'");
                        deletedIds.add(temp.messageUuid);

                    }

                }

                idsArray = new String[idsBuilder.length()];
                // Finishing the mode clears selectedPositions through onDestroyActionMode, which
                // is why the loop above reads the set first.
                if (actionMode != null)
                    actionMode.finish();

            }

            @Override
            protected void onPostExecute(Object o) {
                super.onPostExecute(o);
                notifyDataSetChanged();
                // Shows the activity's empty state once the last starred message is gone.
                if (messages == null || messages.size() <= 0)
                    activity.showEmptyView();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                CLog.log("testStarImp", "ids : " + idsBuilder.toString().replace("'", "") + " , mConvUUID.toString() : " + mConvUUID.toString().replace("'", ""));
                // deleteFromBothTables stays false, and the store's result is only logged, so the
                // rows already removed from the list stay removed whatever the result.
                CLog.log("testStarImp", "isSuccess : " + MessageStore.deleteFromBothTables(mConvUUID.toString(), deletedIds.toArray(new String[deletedIds.size()]), deleteFromBothTables));
                return null;
            }
        }.execute();
    }

    /**
     * Builds the custom delete confirmation dialog from its own layout and wires its three
     * tappable areas: the don't-show toggle, confirm and cancel.
     */
    private void showDeleteDialog() {

        CharSequence message = Global.getInstance().getString(R.string.delete_consent_message);
        DialogInterface.OnClickListener onClickListener = new DeleteDialogClickListener(this);
        Dialog dialog = new Dialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View layout = inflater.inflate(R.layout.test_delete_dialogue, null);

        // Keeps the checkbox on the adapter, where the standard-dialog button handler reads it.
        this.dontShowCheckBox = (CheckBox) layout.findViewById(R.id.skip);
        final LinearLayout donotShowLayout = (LinearLayout) layout.findViewById(R.id.donotShowLinearLayout);
        LinearLayout okLayout = (LinearLayout) layout.findViewById(R.id.okLinearLayout);
        LinearLayout cancelLayout = (LinearLayout) layout.findViewById(R.id.cancelLinearLayout);
        final CircleImageView tickCircleImageView = (CircleImageView) layout.findViewById(R.id.tickCircleIv);
        // Casts the tick image's background to GradientDrawable; the toggle listener recolours
        // this same instance.
        final GradientDrawable shape = (GradientDrawable) tickCircleImageView.getBackground();
        donotShowLayout.setOnClickListener(new DontShowCheckToggleListener(this, shape, activity));
        // Confirm and cancel receive the dialog so they can dismiss it.
        okLayout.setOnClickListener(new DeleteConfirmListener(this, dialog));
        cancelLayout.setOnClickListener(new DeleteCancelListener(this, dialog));
        dialog.setContentView(layout);

        Window window = dialog.getWindow();
        // Replaces the window's default background with a transparent one, so only the layout's
        // own background is visible.
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        }
        UtilFunctions.applyDialogBackground(activity, layout);
        dialog.show();

    }
}
