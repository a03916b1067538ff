package com.evrevex.ui.sms.commercial;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.bumptech.glide.Glide;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The merged thread of a business group: the messages of all its senders, newest at the bottom,
 * loaded a page at a time while scrolling up; the menu blocks or mutes the whole group.
 */
public class CommercialGroupActivity extends AppCompatActivity implements CommercialView {

    /**
     * Runs the delete once the user confirmed it in the delete dialog.
     */
    interface DeleteCallback {
        void onDeleteConfirmed();
    }

    CommercialPagePresenter presenter;
    CommercialChatAdapter adapter;
    final ArrayList<Message> messages = new ArrayList<>();
    LinearLayoutManager layoutManager;
    TextView headerView;
    Toolbar toolbar;
    int scrollState;
    boolean loading;
    boolean selectionBlocked;
    boolean dontShowAgain;
    CheckBox dontShowAgainCheckBox;
    DeleteCallback deleteCallback;

    private ImageView avatarView;
    private TextView titleView;
    private boolean blocked;
    private boolean muted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commercial_group);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        avatarView = (ImageView) findViewById(R.id.commercial_group_avatar);
        titleView = (TextView) findViewById(R.id.commercial_group_title);
        headerView = (TextView) findViewById(R.id.commercial_group_date_header);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.commercial_group_recycler_view);
        // newest message first in the list, drawn at the bottom
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommercialChatAdapter(messages, this);
        recyclerView.setAdapter(adapter);

        ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(headerView, "translationY", 0F);
        recyclerView.addOnScrollListener(new HeaderPagingScrollListener(this, slideAnimator));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // the header shows the day of the topmost visible message
                int top = layoutManager.findLastVisibleItemPosition();
                if (top != RecyclerView.NO_POSITION && top < messages.size()) {
                    headerView.setText(UtilFunctions.getDateLabel(new Date(messages.get(top).getTimestamp())));
                }
            }
        });

        deleteCallback = new DeleteCallback() {
            @Override
            public void onDeleteConfirmed() {
                adapter.deleteSelectedMessages();
            }
        };

        presenter = new CommercialPagePresenter();
        presenter.view = new WeakReference<CommercialView>(this);
        presenter.handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        presenter.handleIntent(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_commercial_group, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_block).setTitle(blocked ? R.string.unblock : R.string.block);
        menu.findItem(R.id.action_mute).setTitle(muted ? R.string.unmute : R.string.mute);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_block:
                // the group's block state (blocklist flag 0)
                presenter.setBlocked(!presenter.blocked.get());
                return true;
            case R.id.action_mute:
                presenter.setMuted(!presenter.muted.get());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setAvatar(Uri avatarUri) {
        Glide.with(this).load(avatarUri)
                .placeholder(R.drawable.icon_commercial_group_default)
                .error(R.drawable.icon_commercial_group_default)
                .into(avatarView);
    }

    @Override
    public void showMessages(final List<Message> page) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // pages come oldest last: each one continues the list
                int start = messages.size();
                messages.addAll(page);
                adapter.notifyItemRangeInserted(start, page.size());
                loading = false;
            }
        });
    }

    @Override
    public void highlightMessage(final String smsId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = adapter.getPositionById(smsId);
                if (position != -1) {
                    adapter.highlightPosition = position;
                    layoutManager.scrollToPosition(position);
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void clearMessages() {
        // a new intent shows its thread from the start
        messages.clear();
        adapter.searchQuery = null;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setBlockedState(boolean state) {
        blocked = state;
        refreshMenu();
    }

    @Override
    public void refreshMenu() {
        supportInvalidateOptionsMenu();
    }

    @Override
    public void showConversation(Conversation conversation) {
        setTitle(conversation.groupName);
        adapter.markThreadAsRead();
    }

    @Override
    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void updateMessage(final Message message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = adapter.getPositionById(message.getId());
                if (position != -1) {
                    messages.set(position, message);
                    adapter.notifyItemChanged(position);
                } else {
                    messages.add(0, message);
                    adapter.notifyItemInserted(0);
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        layoutManager.scrollToPosition(0);
                    }
                }
            }
        });
    }

    @Override
    public void setMutedState(boolean state) {
        muted = state;
        refreshMenu();
    }

    @Override
    public void highlightSearch(String query) {
        adapter.searchQuery = query;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showSource(String from) {
        // the thread looks the same wherever it was opened from
    }

    @Override
    public void scrollToLatest() {
        layoutManager.scrollToPosition(0);
    }

    @Override
    public void setConversationIds(String conversationIds) {
        adapter.threadId = conversationIds;
    }

    @Override
    public void setTagLabel(String tag) {
        adapter.tagType = tag;
    }
}
