/*
 * Shows the contacts on either the block list or the mute list, chosen by an int extra, after
 * checking permissions and applying the selected theme. onCreate builds the RecyclerView and hands
 * a list to BlockListAdapter. It then fills that same list from MessageStore on a background
 * AsyncTask and notifies the adapter. The adapter removes entries from the list as the user lifts
 * them. onResume and onPause together time each visible session for analytics.
 */
package com.evrevex.blockmute;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.library.chathistory.entities.ThreadStatus;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.osp.message.R;
import com.evrevex.permission.PermissionActivity;
import com.evrevex.settings.ThemeHelper;
import com.evrevex.ui.view.PaddedDividerDecoration;

import java.util.ArrayList;
import java.util.List;

public final class BlockListActivity extends AppCompatActivity implements
        BlockListListener {

    TextView defaultMessageView;
    List<ThreadStatus> blockedContacts;
    BlockListAdapter adapter;
    /**
     * -1 means no type was supplied; 1 selects the mute list and any other value selects the block
     * list.
     */
    int blockType = -1;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // The theme style is applied before super.onCreate so that views created afterwards use
        // the selected theme.
        Resources.Theme t = getTheme();
        new ThemeHelper(this);
        t.applyStyle(ThemeHelper.getCurrentTheme().getResId(), true);
        super.onCreate(savedInstanceState);

        AnalyticsEvents.logEngaged();

        // Without the permissions the activity closes itself and asks for them. Returning early
        // skips inflating the layout, so none of the view fields below is set.
        if (!PermissionActivity.hasRequiredPermissions()) {
            finish();
            PermissionActivity.requestRequiredPermissions();
            return;
        }

        setContentView(R.layout.activity_block_contacts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_block_contacts);
        defaultMessageView = (TextView) findViewById(R.id.tv_block_default_msg);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new PaddedDividerDecoration(this
                .getResources()));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // With no intent or no type extra, the layout stays without an adapter and nothing is
        // loaded.
        Intent intent = getIntent();
        if (intent == null)
            return;

        blockedContacts = new ArrayList<ThreadStatus>();
        blockType = intent.getIntExtra("com.evrevex.block_type", -1);
        if (blockType == -1)
            return;

        if (blockType == 1) {
            getSupportActionBar().setTitle(R.string.mute_list_title);
            defaultMessageView.setText(R.string.mute_contact_list_default_msg);
        } else {
            getSupportActionBar().setTitle(R.string.block_list_title);
            defaultMessageView.setText(R.string.block_contact_list_default_msg);
        }

        // The adapter keeps this same list object, so the background load and the adapter's
        // removals both act on blockedContacts.
        adapter = new BlockListAdapter(this, blockedContacts, blockType, this);
        recyclerView.setAdapter(adapter);

        AsyncTask<Void, Void, Void> loadBlockedList = new AsyncTask<Void, Void, Void>() {
            private int type;
            private List<ThreadStatus> loaded;

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                // blockType is copied on the UI thread before the background work starts.
                type = blockType;
            }

            @Override
            protected final Void doInBackground(Void... params) {
                loaded = MessageStore.getBlockedList(type);
                return null;
            }

            @Override
            protected final void onPostExecute(Void result) {
                super.onPostExecute(result);
                // The list is refilled in place rather than replaced, because the adapter holds a
                // reference to it. This step runs back on the UI thread.
                blockedContacts.clear();
                blockedContacts.addAll(loaded);
                // The placeholder text is made visible only when nothing was loaded.
                if (loaded.size() <= 0)
                    defaultMessageView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        };
        loadBlockedList.execute();
    }

    private long sessionStart = 0;

    @Override
    protected final void onPause() {
        super.onPause();
        // sessionStart changes meaning here, from the start timestamp set in onResume to the
        // elapsed milliseconds; resumed at 1000 and paused at 4500 gives 3500.
        sessionStart = System.currentTimeMillis() - sessionStart;
        AnalyticsEvents.logSessionLength(sessionStart);
    }

    @Override
    protected final void onResume() {
        super.onResume();
        sessionStart = System.currentTimeMillis();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        // The toolbar's up arrow, enabled in onCreate, closes the activity.
        if (id == android.R.id.home) {
            finish();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
