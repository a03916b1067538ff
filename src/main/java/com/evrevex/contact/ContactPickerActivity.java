package com.evrevex.contact;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Contact;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Picks one or more contacts and opens the thread with them, passing on what the picker was started with
 * (a new message, a forward or a text shared into the app).
 */
public class ContactPickerActivity extends AppCompatActivity implements ContactListAdapter.ContactSelectionListener {

    // systemname stays at index 2: the adapter's AlphabetIndexer sorts on that column
    private static final String[] PROJECTION = {"rowid AS _id", "account_uuid", "systemname", "servername",
            "contact_id", "contact_raw_id", "actual_number", "jid", "contact_label", "photouri", "status", "systemaccount"};

    String smsBody;
    private ContactListAdapter adapter;
    private FloatingActionButton doneButton;
    // picked contacts in the order picked, keyed as the adapter keys them
    private final LinkedHashMap<String, Contact> selectedContacts = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_picker);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setTitle(R.string.select_contact);

        smsBody = getIntent().getStringExtra("sms_body");

        adapter = new ContactListAdapter(this, this);
        adapter.selectionListener = this;
        ListView listView = (ListView) findViewById(R.id.contactList);
        listView.setEmptyView(findViewById(R.id.emptyView));
        listView.setFastScrollEnabled(true);
        listView.setAdapter(adapter);
        adapter.swapCursor(queryContacts(null));

        SearchView searchView = (SearchView) findViewById(R.id.searchView);
        UtilFunctions.setCursorColor(searchView);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                adapter.searchText = newText;
                Cursor old = adapter.swapCursor(queryContacts(newText));
                if (old != null) {
                    old.close();
                }
                return true;
            }
        });

        doneButton = (FloatingActionButton) findViewById(R.id.fab_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openThread();
            }
        });
    }

    private Cursor queryContacts(String searchText) {
        String selection = "systemname IS NOT NULL AND actual_number IS NOT NULL";
        String[] args = null;
        if (!TextUtils.isEmpty(searchText)) {
            selection += " AND (systemname LIKE ? OR actual_number LIKE ?)";
            args = new String[]{"%" + searchText + "%", "%" + searchText + "%"};
        }
        // Reos contacts (with an account) first, then the others, each by name
        return ChatHistoryDatabase.getInstance(this).getReadableDatabase().query("contacts", PROJECTION, selection, args,
                null, null, "account_uuid IS NULL, systemname COLLATE NOCASE");
    }

    // Opens the thread with the selected contacts, as the adapter does for a single tap
    private void openThread() {
        Intent intent = new Intent(this, RChatThreadActivity.class);
        intent.putParcelableArrayListExtra("SELECTED_CONTACTS", new ArrayList<Contact>(selectedContacts.values()));
        intent.putExtra("key_from", "from_compose");
        intent.putExtra("sms_body", smsBody);
        intent.putExtra("compose_intent", getIntent());
        startActivity(intent);
        finish();
    }

    private void updateSelection() {
        int count = selectedContacts.size();
        doneButton.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            setTitle(getString(R.string.contacts_selected, count));
        } else {
            setTitle(R.string.select_contact);
        }
    }

    @Override
    public void onContactSelected(Contact contact) {
        selectedContacts.put(contact.getActualNumber() + contact.contactRowId, contact);
        updateSelection();
    }

    @Override
    public void onContactDeselected(Contact contact) {
        selectedContacts.remove(contact.getActualNumber() + contact.contactRowId);
        updateSelection();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        Cursor cursor = adapter.swapCursor(null);
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
