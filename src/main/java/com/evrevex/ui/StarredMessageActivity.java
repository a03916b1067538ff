package com.evrevex.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.android.library.chathistory.entities.StarredMessage;
import com.evrevex.osp.message.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the starred messages; a tap opens the message in its thread, a long press starts the selection mode.
 */
public class StarredMessageActivity extends AppCompatActivity {

    StarredMessageAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starred_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.starred_messages);
        }
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.emptyView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        List<StarredMessage> messages = StarredMessage.loadStarredMessages(this);
        adapter = new StarredMessageAdapter(this, messages != null ? messages : new ArrayList<StarredMessage>());
        recyclerView.setAdapter(adapter);
        if (adapter.getItemCount() <= 0) {
            showEmptyView();
        }
    }

    final void showEmptyView() {
        recyclerView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
