package com.evrevex;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.evrevex.osp.message.R;
import com.evrevex.settings.ThemeHelper;

import java.util.ArrayList;

/**
 * Settings screen of the quick replies: a tap on one edits or removes it, the add button adds one.
 */
public class CustomizeQuickReplyActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    ArrayList<String> quickReplyOptions;
    ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(ThemeHelper.getCurrentTheme().getResId(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize_quick_reply);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.customize_quick_reply);

        quickReplyOptions = QuickReplyOptions.getQuickReplyOptions(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, quickReplyOptions);
        ListView listView = (ListView) findViewById(R.id.quick_reply_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.add_quick_reply).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showEditDialog(-1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        showEditDialog(position);
    }

    // position -1 adds a reply
    private void showEditDialog(final int position) {
        final EditText input = new EditText(this);
        input.setHint(R.string.quick_reply_hint);
        if (position != -1) {
            input.setText(quickReplyOptions.get(position));
            input.setSelection(input.getText().length());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(position == -1 ? R.string.add_quick_reply : R.string.edit_quick_reply)
                .setView(input)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String reply = input.getText().toString().trim();
                        if (reply.isEmpty()) {
                            return;
                        }
                        if (position == -1) {
                            quickReplyOptions.add(reply);
                        } else {
                            quickReplyOptions.set(position, reply);
                        }
                        saveOptions();
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        if (position != -1) {
            builder.setNeutralButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quickReplyOptions.remove(position);
                    saveOptions();
                }
            });
        }
        builder.show();
    }

    private void saveOptions() {
        QuickReplyOptions.saveQuickReplyOptions(quickReplyOptions);
        adapter.notifyDataSetChanged();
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
