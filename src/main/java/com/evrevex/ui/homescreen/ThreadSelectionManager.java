package com.evrevex.ui.homescreen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;

import com.android.library.chathistory.entities.Conversation;
import com.evrevex.Global;
import com.evrevex.common.ThreadReadTask;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.BroadcastSender;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;
import com.evrevex.ui.view.customview.CircleImageView;

import java.util.ArrayList;

/**
 * Multi-select of the threads of one home tab: long click starts the action mode, in which the
 * selected threads are deleted, blocked, muted or marked read.
 */
final class ThreadSelectionManager {

    /**
     * Selected threads keyed by their adapter position; while {@link #selectAll} is set it holds
     * the threads taken out of the selection instead.
     */
    final ArrayMap<String, Conversation> selectedThreads = new ArrayMap<>();
    boolean selectAll = false;
    ActionMode actionMode;
    /**
     * "don't show again" ticked in the delete dialog
     */
    boolean dontShowChecked = false;

    private final ConversationListFragment fragment;
    private final SortedList<Conversation> conversations;
    private final ThreadSelectionListener listener;

    ThreadSelectionManager(ConversationListFragment fragment, SortedList<Conversation> conversations) {
        this.fragment = fragment;
        this.conversations = conversations;
        this.listener = fragment;
    }

    interface ThreadSelectionListener {
        void onRangeSelected(String start, String end);

        void onSelectionCleared();
    }

    final boolean isActionModeActive() {
        return actionMode != null;
    }

    final void selectInstantly(ConversationAdapter.ConversationViewHolder holder) {
        holder.mainLayout.setSelected(true);
        holder.icon.setVisibility(View.INVISIBLE);
        holder.selectionCheck.setVisibility(View.VISIBLE);
    }

    /**
     * @param instant true while binding: no animation
     */
    final void animateDeselect(ConversationAdapter.ConversationViewHolder holder, boolean instant) {
        holder.icon.clearAnimation();
        holder.selectionCheck.clearAnimation();
        holder.mainLayout.setSelected(false);
        holder.selectionCheck.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);
        if (!instant) {
            holder.icon.startAnimation(flipIn());
        }
    }

    private void animateSelect(ConversationAdapter.ConversationViewHolder holder) {
        selectInstantly(holder);
        holder.selectionCheck.startAnimation(flipIn());
    }

    private static Animation flipIn() {
        final ScaleAnimation animation = new ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(150);
        return animation;
    }

    final void toggleSelection(ConversationAdapter.ConversationViewHolder holder) {
        final int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        final String key = String.valueOf(position);
        final boolean inMap = selectedThreads.get(key) != null;
        if (inMap) {
            selectedThreads.remove(key);
        } else {
            selectedThreads.put(key, conversations.get(position));
        }
        // selected before the toggle: in the map, or under select all outside it
        if (inMap != selectAll) {
            animateDeselect(holder, false);
        } else {
            animateSelect(holder);
        }
        updateSelectionUi();
    }

    final boolean handleLongClick(ConversationAdapter.ConversationViewHolder holder) {
        if (actionMode == null) {
            actionMode = ((AppCompatActivity) fragment.getActivity()).startSupportActionMode(actionModeCallback);
        }
        toggleSelection(holder);
        return true;
    }

    private int getSelectedCount() {
        return selectAll ? conversations.size() - selectedThreads.size() : selectedThreads.size();
    }

    final void updateSelectionUi() {
        if (actionMode == null) return;
        final int count = getSelectedCount();
        if (count <= 0) {
            actionMode.finish();
            return;
        }
        actionMode.setTitle(String.valueOf(count));
    }

    /**
     * Turns a select all into the list of the selected threads, for the actions.
     */
    private void resolveSelectAll() {
        if (!selectAll) return;
        final ArrayMap<String, Conversation> deselected = new ArrayMap<>(selectedThreads);
        selectedThreads.clear();
        for (int i = 0; i < conversations.size(); i++) {
            final String key = String.valueOf(i);
            if (deselected.get(key) == null) {
                selectedThreads.put(key, conversations.get(i));
            }
        }
        selectAll = false;
    }

    /**
     * @return the ids of the conversations the row stands for (all of its business group)
     */
    private static String getThreadIds(Conversation conversation) {
        return TextUtils.isEmpty(conversation.commercialGroupConversationIds)
                ? conversation.getUuid() : conversation.commercialGroupConversationIds;
    }

    /**
     * Marks the threads read or unread in the app's database and the SMS provider.
     *
     * @param fromSelection true from the action mode, which then ends
     */
    final void updateReadState(final boolean read, final ArrayMap<String, Conversation> threads,
                               final boolean fromSelection, final Fragment host) {
        final ArrayList<Conversation> list = new ArrayList<>(threads.values());
        final StringBuilder ids = new StringBuilder();
        for (Conversation conversation : list) {
            if (ids.length() > 0) ids.append(",");
            ids.append(UtilFunctions.formatQuotedValues(getThreadIds(conversation), true));
        }
        final String tagType = fragment.getTagType();
        ThreadPoolManager.getInstance().executor.submit(new PriorityTask(Priority.HIGH) {
            @Override
            public void run() {
                MessageStore.setMessageFlag(ids.toString(), read ? 1 : 0, tagType, false);
                new ThreadReadTask(read, ids.toString()).run();
                ThreadPoolManager.getInstance().mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        for (Conversation conversation : list) {
                            conversation.read = read;
                            conversation.unreadMessages = read ? 1 : 0;
                        }
                        if (host.isAdded()) {
                            for (Conversation conversation : list) {
                                final int index = conversations.indexOf(conversation);
                                if (index != SortedList.INVALID_POSITION) {
                                    listener.onRangeSelected(String.valueOf(index), String.valueOf(index));
                                }
                            }
                        }
                        if (fromSelection && actionMode != null) {
                            actionMode.finish();
                        }
                        // the tabs count their unread threads again
                        BroadcastSender.sendConversationTag(Global.getInstance(), tagType);
                    }
                });
            }
        });
    }

    /**
     * Deletes the selected threads from the app's database and the SMS provider.
     */
    final void deleteSelected() {
        resolveSelectAll();
        final ArrayList<Conversation> list = new ArrayList<>(selectedThreads.values());
        ThreadPoolManager.getInstance().executor.submit(new PriorityTask(Priority.HIGH) {
            @Override
            public void run() {
                for (Conversation conversation : list) {
                    MessageStore.deleteConversation(getThreadIds(conversation));
                }
                ThreadPoolManager.getInstance().mainThreadExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (actionMode != null) {
                            actionMode.finish();
                        }
                        if (fragment.isAdded()) {
                            for (Conversation conversation : list) {
                                conversations.remove(conversation);
                            }
                        }
                        BroadcastSender.sendReloadMessages(Global.getInstance());
                    }
                });
            }
        });
    }

    private void showDeleteDialog() {
        final Context context = fragment.getActivity();
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View layout = LayoutInflater.from(context).inflate(R.layout.test_delete_dialogue, null);
        final LinearLayout donotShowLayout = (LinearLayout) layout.findViewById(R.id.donotShowLinearLayout);
        final LinearLayout okLayout = (LinearLayout) layout.findViewById(R.id.okLinearLayout);
        final LinearLayout cancelLayout = (LinearLayout) layout.findViewById(R.id.cancelLinearLayout);
        final CircleImageView tickCircleIv = (CircleImageView) layout.findViewById(R.id.tickCircleIv);
        final GradientDrawable shape = (GradientDrawable) tickCircleIv.getBackground().mutate();
        dontShowChecked = false;
        donotShowLayout.setOnClickListener(new DontShowCheckToggleListener(this, shape, context));
        okLayout.setOnClickListener(new DeleteConfirmListener(this, dialog));
        cancelLayout.setOnClickListener(new DeleteCancelListener(this, dialog));
        dialog.setContentView(layout);
        final Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        UtilFunctions.applyDialogBackground(context, layout);
        dialog.show();
    }

    private final ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_mode_home_threads, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            switch (item.getItemId()) {
                case R.id.action_selectDeselectAll_chat_thread:
                    if (selectAll && selectedThreads.isEmpty()) {
                        mode.finish();
                    } else {
                        selectAll = true;
                        selectedThreads.clear();
                        listener.onRangeSelected("0", String.valueOf(conversations.size() - 1));
                    }
                    return true;
                case R.id.action_delete:
                    resolveSelectAll();
                    if (!UtilFunctions.isDefaultSmsApp()) {
                        // the fragment asks for the default SMS app on OK
                        UtilFunctions.showConfirmDialog(fragment.getActivity(),
                                fragment.getString(R.string.home_delete_needs_default), fragment);
                    } else if (Prefs.getBoolean("KEY_SHOW_DELETE_DIALOGE", true)) {
                        showDeleteDialog();
                    } else {
                        deleteSelected();
                    }
                    return true;
                case R.id.action_block:
                    resolveSelectAll();
                    ThreadPoolManager.getInstance().executor.submit(new BlockOrMuteTask(ThreadSelectionManager.this, Priority.HIGH, true, 0));
                    return true;
                case R.id.action_mute:
                    resolveSelectAll();
                    ThreadPoolManager.getInstance().executor.submit(new BlockOrMuteTask(ThreadSelectionManager.this, Priority.HIGH, true, 1));
                    return true;
                case R.id.action_mark_read:
                    resolveSelectAll();
                    updateReadState(true, new ArrayMap<>(selectedThreads), true, fragment);
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            actionMode = null;
            selectAll = false;
            selectedThreads.clear();
            listener.onSelectionCleared();
        }
    };
}
