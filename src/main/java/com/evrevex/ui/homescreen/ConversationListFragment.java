/*
 * Shows one tag type's conversations in a RecyclerView backed by a SortedList, newest last message
 * first, with unread ones first on request. Pages of up to 50 rows are read on a background
 * executor by ConversationLoadTask and merged into the SortedList on the main thread. A page loads
 * when the view is created, when scrolling down nears the end, or when a reload broadcast arrives
 * near the end. tagReceiver, registered in onCreateView and unregistered in onDestroy, updates,
 * removes or reloads rows when a broadcast's tag type matches this fragment's tag. The shared
 * loading flag is set while a page task runs and is checked before another scroll or reload page
 * starts.
 */
package com.evrevex.ui.homescreen;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.ChatHistoryListener;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.database.ConversationStore;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.android.library.chathistory.statement.TableNames;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.utils.BroadcastSender;
import com.evrevex.common.utils.IntentFilters;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ConversationListFragment extends Fragment implements DialogInterface.OnClickListener, ChatHistoryListener, ThreadSelectionManager.ThreadSelectionListener {

    /**
     * Bound to the main looper; each load task posts its finished page through it so the
     * SortedList is changed only on the UI thread.
     */
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Read by the comparator. Every branch that sets it clears the list first, so items already
     * held never need sorting under a different order.
     */
    boolean unreadOnly = false;
    /**
     * Stays null until onCreateView builds it; the broadcast branches that reload check for that.
     */
    private SortedList<Conversation> conversations;
    LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    ConversationAdapter adapter;
    TabSelectionListener listener;
    ProgressDialog progressDialog;

    /**
     * Dispatches on the intent action. Most branches act only when the intent's tag_type equals
     * this fragment's tag, so several tabs can share one broadcast.
     */
    private final BroadcastReceiver tagReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            if (intent.getAction() == null)
                return;
            // A changed or read thread is looked up again and its row refreshed. The lookup runs
            // on a background task and the adapter update runs back on the main thread.
            if (intent.getAction().equals("action_thread_id_updated") || intent.getAction().equals("mark_thread_as_read")) {
                final String threadId = intent.getExtras().getString("key_thread_id");
                final String tagType = intent.getExtras().getString("tag_type");
                final boolean contactUpdate = intent.getExtras().getBoolean("tag_contact_update");
                if (getTagType().equals(tagType)) {

                    ThreadPoolManager.getInstance().backgroundExecutor.submit(new PriorityTask(Priority.HIGH) {
                        @Override
                        public void run() {
                            // Database read happens on the worker, away from the UI thread; a null
                            // result means nothing is posted.
                            final Conversation conversation = ChatHistoryDatabase.getInstance(Global.getInstance()).findConversationByGroupIds(threadId);
                            if (conversation != null) {
                                ThreadPoolManager.getInstance().mainThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The fragment may be removed between posting and running,
                                        // so the adapter is left alone once detached.
                                        if (isRemoving() || !isAdded())
                                            return;
                                        adapter.updateConversation(conversation, contactUpdate);
                                    }
                                });
                            }
                        }
                    });
                }
            } else if (intent.getAction().equals("remove_empty_thread_ui")) {
                // Drops the row whose address is this thread id from the adapter.
                final String threadId = intent.getExtras().getString("key_thread_id");
                String tagType = intent.getExtras().getString("tag_type");
                boolean isCommercialGroup = intent.getExtras().getBoolean("key_is_comm_group");
                if (getTagType().equals(tagType))
                    adapter.removeByAddress(threadId);
            } else if (intent.getAction().equals("update_tag_action")) {
                String threadIds = intent.getExtras().getString("key_thread_ids");
                String newTagType = intent.getExtras().getString("key_new_tag");
                String oldTagType = intent.getExtras().getString("key_old_tag");
                // Ids arrive quoted and comma-separated. For example "'12','34'" becomes "12,34,"
                // and then splits to ["12","34"], because split drops trailing empty strings.
                if (threadIds != null) {
                    threadIds = threadIds.replaceAll("'", "");
                    threadIds = threadIds.concat(",");
                    // The old tab removes the moved rows directly. The new tab reloads from the
                    // newest page, since the moved rows may belong anywhere in its order.
                    if (getTagType().equals(oldTagType)) {
                        adapter.removeConversations(Arrays.asList(threadIds.split(",")));
                    } else if (getTagType().equals(newTagType)) {
                        if (conversations != null) {
                            // After clear, loadConversations sees count 0 and lastTimestamp 0, so
                            // the query has no time bound and returns the newest page.
                            conversations.clear();
                            unreadOnly = false;
                            loadConversations(false);
                        }
                    }
                }
            } else if (intent.getAction().equals("com.evrevex.loadsmsevent")) {
                String tagType = intent.getExtras().getString("tag_type");
                if (tagType != null && tagType.equals(getTagType())) {
                    if (conversations != null) {
                        conversations.clear();
                        unreadOnly = false;
                        loadConversations(false);
                    }
                }
            } else if (intent.getAction().equals("new_main_promo_tag_msg")) {
                // no action needed
            } else if (intent.getAction().equals("database_sync_complete")) {
                // no action needed
            } else if (intent.getAction().equals("load_all_unread_message")) {
                String tagType = intent.getExtras().getString("tag_type");
                if (tagType != null && tagType.equals(getTagType())) {
                    // Same reset as above, but with unread-first ordering both in the comparator
                    // and in the query.
                    if (conversations != null) {
                        conversations.clear();
                        unreadOnly = true;
                        loadConversations(true);
                    }
                }
            }
        }
    };
    /**
     * Set by ConversationLoadTask when it starts and cleared when it finishes; the scroll and
     * reload paths skip loading while it is true.
     */
    boolean loading = false;

    /**
     * The tag is stored in the fragment arguments rather than a field, so getTagType can read it
     * again after the framework recreates the fragment.
     */
    public static ConversationListFragment newInstance(final String tagType) {
        ConversationListFragment instance = new ConversationListFragment();
        Bundle args = new Bundle();
        args.putString("tag_type", tagType);
        instance.setArguments(args);
        return instance;
    }

    /**
     * Needs arguments set as in newInstance; a fragment built another way has no arguments bundle
     * to read.
     */
    public String getTagType() {
        return getArguments().getString("tag_type");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is kept as listener only if it implements TabSelectionListener; otherwise the
        // mismatch is just logged, and the scroll listener calls listener.onTabSelected.
        if (context instanceof TabSelectionListener)
            listener = (TabSelectionListener) context;
        else
            Crashlytics.log(" must implement IMessageListActivityInteractor");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for chat history callbacks; the callback methods below are empty, so the list
        // changes through broadcasts instead.
        ChatHistoryDatabase.getInstance(Global.getInstance()).addListener(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        CLog.log("message.MessageList", "onDestroy called ");
        // Unregistering is wrapped so a failure is only logged and teardown still reaches
        // dismissProgress and super.onDestroy.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(tagReceiver);
        } catch (Exception e) {
            CLog.log("message.MessageList", "Exception in unregistering receiver in msglistfrag on destroy");
        }
        dismissProgress();
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_notification_list, container, false);
        // Spinner dialog with no cancel; the user cannot dismiss it, and dismissProgress closes
        // it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        CLog.log("message.MessageList", "onCreateView called ");
        CLog.log("message.MessageList", "Message oncreateView " + getTagType());
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // The comparator sorts by lastMsgTime, newest first, because the arguments are swapped.
        // With times 200 and 100, compare(100-item, 200-item) gives Long.compare(200, 100) = 1, so
        // the older item goes after.
        conversations = new SortedList<>(Conversation.class, new SortedList.Callback<Conversation>() {
            @Override
            public int compare(Conversation o1, Conversation o2) {

                // Boolean false sorts before true, so with unreadOnly set, conversations with read
                // == false come first and ties fall through to time order.
                if (unreadOnly) {
                    int c = Boolean.valueOf(o1.read).compareTo(o2.read);
                    if (c != 0)
                        return c;
                }
                return Long.compare(o2.lastMsgTime, o1.lastMsgTime);
            }

            @Override
            public void onInserted(int i, int i1) {
                // Each change callback sends no notification while the adapter's binding flag is
                // set, so the adapter is not notified in the middle of binding.
                if (!adapter.binding)
                    adapter.notifyItemRangeInserted(i, i1);
            }

            @Override
            public void onRemoved(int i, int i1) {
                if (!adapter.binding)
                    adapter.notifyItemRangeRemoved(i, i1);
            }

            @Override
            public void onMoved(int i, int i1) {
                if (!adapter.binding)
                    adapter.notifyItemMoved(i, i1);
            }

            @Override
            public void onChanged(int i, int i1) {
                if (!adapter.binding)
                    adapter.notifyItemRangeChanged(i, i1);
            }

            @Override
            public boolean areContentsTheSame(Conversation oldItem, Conversation newItem) {
                // Any null lastMsg, contactJid or old or new contact makes this false, so such
                // rows are always treated as changed and redrawn.
                return oldItem.lastMsg != null && oldItem.lastMsg.equals(newItem.lastMsg) && oldItem.lastDate == newItem.lastDate
                        && oldItem.contactJid != null && oldItem.contactJid.equals(newItem.contactJid)
                        && oldItem.contact != null && newItem.contact != null && oldItem.contact.getDisplayName().equals(newItem.contact.getDisplayName())
                        && oldItem.read == newItem.read
                        && oldItem.type == newItem.type;
            }

            @Override
            public boolean areItemsTheSame(Conversation item1, Conversation item2) {
                // Identity is the commercial group, the same key the load query groups by. The
                // SortedList uses it to match an incoming row to one it already holds.
                return item1.commercialGroup.equals(item2.commercialGroup);
            }
        });

        // Adapter and fragment share the same SortedList, so the list callbacks above drive
        // adapter notifications.
        adapter = new ConversationAdapter(this, conversations);
        recyclerView.setAdapter(adapter);
        // First page; conversations is empty here, so the load starts from the newest
        // conversation.
        loadConversations(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Every scroll delta goes to the host, including upward scrolls and dy of zero.
                listener.onTabSelected(dy);
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // check for scroll down
                if (dy > 0) {
                    // The next page loads when within 5 items of the end. For example, 8 visible,
                    // first visible 37 and 50 total gives 45 >= 45, so a page loads.
                    if (!loading)
                        if ((visibleItemCount + firstVisibleItem) >= (totalItemCount - 5)) {
                            loadConversations(false);
                        }
                }
            }
        });
        // Actions tagReceiver listens for; it is registered per created view and removed in
        // onDestroy.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_thread_id_updated");
        intentFilter.addAction("notification_tag_action");
        intentFilter.addAction("com.evrevex.loadsmsevent");
        intentFilter.addAction("update_tag_action");
        intentFilter.addAction("new_main_promo_tag_msg");
        intentFilter.addAction("database_sync_complete");
        intentFilter.addAction("mark_thread_as_read");
        intentFilter.addAction("remove_empty_thread_ui");
        intentFilter.addAction("load_all_unread_message");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(tagReceiver, intentFilter);
        // Sends this fragment's tag type through BroadcastSender after the receiver is registered.
        BroadcastSender.sendConversationTag(getActivity(), getTagType());
        return recyclerView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop: reload broadcasts are received only while the fragment is started.
        // The application context is used for both calls, so register and unregister hit the same
        // manager.
        IntentFilter intentFilter = IntentFilters.addDefaultActions(new IntentFilter());
        intentFilter.addAction("action_reload_messages");
        LocalBroadcastManager.getInstance(Global.getInstance()).registerReceiver(reloadReceiver, intentFilter);
    }

    @Override
    public void onStop() {
        super.onStop();
        LocalBroadcastManager.getInstance(Global.getInstance()).unregisterReceiver(reloadReceiver);
    }

    /**
     * A reload request loads only when the list is near its end, using the same five-item
     * threshold and loading check as scrolling.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "action_reload_messages":
                        // adapter is null until onCreateView runs, and the layoutManager is
                        // created there too.
                        if (adapter != null) {
                            int visibleItemCount = layoutManager.getChildCount();
                            int totalItemCount = layoutManager.getItemCount();
                            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                            if (!loading)
                                if ((visibleItemCount + firstVisibleItem) >= (totalItemCount - 5)) {
                                    loadConversations(false);
                                }
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request code 1 with RESULT_OK rebinds every visible row.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        int i = item.getItemId();
        // Up navigation pops the back stack only when it has entries; other items go to the
        // default handling.
        if (i == android.R.id.home) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0)
                fragmentManager.popBackStack();
        } else
            result = super.onOptionsItemSelected(item);
        return result;
    }

    private void loadConversations(boolean unreadFirst) {
        // Paging is keyed by time, not offset. If the last held item has lastMsgTime 1000, the
        // next query asks for rows with last_msg_time <= 1000, so the boundary row comes back
        // again and is matched by commercial group.
        int count = conversations.size();
        long lastTimestamp = 0;

        if (count > 0)
            lastTimestamp = conversations.get(count - 1).lastMsgTime;

        // Each call submits a new task; the loading check sits with the callers, not here.
        ThreadPoolManager.getInstance().backgroundExecutor.submit(new
                                                                          ConversationLoadTask(count, lastTimestamp, uiHandler, unreadFirst));

    }

    @Override
    public void onRangeSelected(String start, String end) {
        // Bounds arrive as strings and are parsed before use.
        Integer s = Integer.valueOf(start);
        Integer e = Integer.valueOf(end);
        if (adapter != null && !adapter.binding) {
            try {
                // Notifies only when the range is ordered and its end lies inside the list. For
                // example, s=2 and e=4 refresh 3 rows starting at 2.
                if (adapter.getItemCount() > e && e >= s) {
                    adapter.notifyItemRangeChanged(s, (e - s + 1));
                }
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
        // The selection UI updates even while binding, when the row notification is skipped.
        if (adapter != null)
            adapter.selection.updateSelectionUi();
    }

    @Override
    public void onSelectionCleared() {
        if (adapter != null) {
            // Clearing redraws every row, since any of them may have shown as selected.
            if (!adapter.binding)
                adapter.notifyItemRangeChanged(0, adapter.getItemCount());
            adapter.selection.updateSelectionUi();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts, asking to become the default SMS app for a delete; other
        // buttons do nothing.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                UtilFunctions.requestDefaultSmsApp(getActivity(), null, "", "Delete");
                break;

        }
    }

    @Override
    public void onMessageSaved(Message message) {
    }

    @Override
    public void onMessageStatusChanged(String uuidMessage, int messageStatus) {
    }

    @Override
    public void onConversationsChanged() {
    }

    /**
     * Takes a copy of the paging state when it is created; the IMMEDIATE priority is passed to
     * PriorityTask.
     */
    final class ConversationLoadTask extends PriorityTask {
        int count;
        long lastTimestamp;
        Handler handler;
        boolean unreadFirst;

        public ConversationLoadTask(int count, long lastTimestamp, Handler handler, boolean unreadFirst) {
            super(Priority.IMMEDIATE);
            this.count = count;
            this.lastTimestamp = lastTimestamp;
            this.handler = handler;
            this.unreadFirst = unreadFirst;
        }

        @Override
        public void run() {
            // Set on the worker thread; it is cleared either when the page comes back empty or in
            // the main-thread post below.
            loading = true;
            // getActivity() and getTagType() are called from the worker thread, so the fragment
            // must still be attached when the task starts.
            ChatHistoryDatabase database = ChatHistoryDatabase.getInstance(getActivity());
            String tagType = getTagType();
            final List<Conversation> conversations = new ArrayList<>();
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            // Because of the group-by on commercial_group, unread_messages is the group's minimum
            // and commercial_group_conversation_ids joins all member uuids.
            String[] columns = {"uuid", "name", "im_account_uuid", "contactJid", "conversation_status", "created", "mode",
                    "conversation_user_tag", "attributes", "last_msg", "last_date", "last_msg_time", "last_msg_id",
                    "last_msg_type", " MIN( unread_messages ) as unread_messages", "main_count", "notification_count",
                    "promo_count", "commercial_group", "phone_number", "group_category", "group_icon", "group_name",
                    "GROUP_CONCAT( uuid ) as commercial_group_conversation_ids", "account_uuid", "servername",
                    "systemname", "contact_id", "contact_raw_id", "actual_number", "jid", "contact_label", "photouri",
                    "status", "options", "im_is_added", "systemaccount", "avatar", "last_presence", "last_time"};
            // page older than the last loaded conversation, skipping conversations with status 2
            String timeSelection = (lastTimestamp != 0L ? " AND (last_msg_time <= " + String.valueOf(lastTimestamp) + ")" : "")
                    + " AND conversation_status != 2";
            // Unread-first sorts by the aggregated unread_messages column; otherwise groups are
            // sorted newest first by their latest message time.
            String orderBy = unreadFirst ? "unread_messages" : "MAX( last_msg_time ) DESC";
            // The tag filter from ConversationStore is combined with the time bound and the status
            // filter built above.
            String selection = ConversationStore.buildTagSelection(tagType) + timeSelection;
            // one row per commercial group, at most 50 rows per page
            Cursor cursor = readableDatabase.query("conversations LEFT JOIN contacts ON contactJid = jid LEFT JOIN "
                    + TableNames.commercialGroupTable + " ON commercial_group=group_name", columns, selection, null,
                    "commercial_group", null, orderBy, "50");
            // Each grouped row becomes one Conversation through Conversation.fromCursor.
            while (cursor.moveToNext()) {
                conversations.add(Conversation.fromCursor(cursor));
            }
            cursor.close();
            // An empty page clears loading and posts nothing, so the list stays as it is.
            if (conversations.size() <= 0) {
                loading = false;
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // If the fragment is being removed or is detached, the page is not merged.
                    if (isRemoving() || !isAdded())
                        return;
                    loading = false;
                    // Batching combines the SortedList callbacks for the whole page into fewer
                    // adapter notifications.
                    ConversationListFragment.this.conversations.beginBatchedUpdates();
                    ConversationListFragment.this.conversations.addAll(conversations);
                    ConversationListFragment.this.conversations.endBatchedUpdates();
                }
            });
        }
    }

    /**
     * Dismisses only a dialog that exists and is showing; onDestroy calls it.
     */
    public void dismissProgress(){
        if(progressDialog!=null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
