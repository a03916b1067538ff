/*
 * Asks for a business name, offers suggestions from a local table of earlier names, and hands the
 * name to the group chooser. Arguments written by newInstance are read back in onViewCreated. The
 * suggestion adapter queries the table as the user types, and each suggestion row can delete its
 * own entry. On Done, a non-empty name is saved to the table if it is new, wrapped as the only
 * group of a new CGModel and passed to GroupChooserDialog, and then this dialog closes. The info
 * button opens TutorialDialog for the same thread.
 */
package com.evrevex.ui.view.groupchooser;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.CGModel;
import com.android.library.chathistory.statement.AutoCompleteDao;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;

import java.util.ArrayList;
import java.util.List;

public final class BusinessNameDialog extends DialogFragment implements View.OnClickListener {
    /**
     * Backs the dropdown; it starts without a cursor and receives one from the filter query
     * provider each time filtering runs.
     */
    SimpleCursorAdapter suggestionAdapter;
    private LinearLayout topLayout; // TODO unused
    private RelativeLayout titleLayout; // TODO unused
    private TextView titleView;
    private AutoCompleteTextView nameInput;
    private TextView subtitleView; // TODO unused
    private TextView doneView;
    private TextView lastMsgView;
    /**
     * Filled from the fragment arguments in onViewCreated and passed unchanged to whichever dialog
     * opens next.
     */
    String threadId, contactJid, lastMsg;
    int tagType, tagTypeOld;

    /**
     * The values go into the arguments bundle so they survive fragment re-creation; the keys must
     * match the ones read in onViewCreated.
     */
    public static BusinessNameDialog newInstance(String threadId, int tagType,
                                                 String contactJid, int tagTypeOld,
                                                 String lastMsg
    ) {
        BusinessNameDialog businessNameDialog = new BusinessNameDialog();
        Bundle bundle = new Bundle();
        bundle.putString("key_thread_id", threadId);
        bundle.putString("key_contact_jid", contactJid);
        bundle.putInt("tag_type", tagType);
        bundle.putInt("tag_type_old", tagTypeOld);
        bundle.putString("key_last_msg", lastMsg);
        businessNameDialog.setArguments(bundle);
        return businessNameDialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null root, the layout_ attributes on the layout's root element are not applied.
        return inflater.inflate(R.layout.add_business_dialog, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topLayout = (LinearLayout) view.findViewById(R.id.dialogTopLinearLayout);
        titleLayout = (RelativeLayout) view.findViewById(R.id.titleLinearLayout);
        titleView = (TextView) view.findViewById(R.id.quick_reply_title);
        nameInput = (AutoCompleteTextView) view.findViewById(R.id.enter_business_name_et);
        // Long-press on the name field is turned off only on API level 22 and below.
        if (Build.VERSION.SDK_INT <= 22) {
            nameInput.setLongClickable(false);
        }
        subtitleView = (TextView) view.findViewById(R.id.textView11);
        doneView = (TextView) view.findViewById(R.id.doneTextView);

        doneView.setOnClickListener(this);
        titleView.setOnClickListener(this);
        view.findViewById(R.id.infoButton).setOnClickListener(this);
        // getArguments returns the bundle set by newInstance, so the dialog must be created
        // through that method for these reads to work.
        threadId = getArguments().getString("key_thread_id");
        contactJid = getArguments().getString("key_contact_jid");
        lastMsg = getArguments().getString("key_last_msg");
        tagType = getArguments().getInt("tag_type");
        tagTypeOld = getArguments().getInt("tag_type_old");
        lastMsgView = (TextView) view.findViewById(R.id.lastMsgTv);
        lastMsgView.setText(lastMsg);

        UtilFunctions.setTransparentBackground(getDialog());

        // Auto complete for business name suggestions

        suggestionAdapter = new SimpleCursorAdapter(getActivity(),
                R.layout.item_auto_complete, null,
                new String[] { "auto_complete_text" },
                new int[] { R.id.text1 }, 0) {
            // Each row's delete image gets a listener that reads the row text at click time, so a
            // recycled row deletes whichever entry it currently shows.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                final TextView text1 = (TextView) view.findViewById(R.id.text1);
                ImageView image1 = (ImageView) view.findViewById(R.id.image1);
                image1.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View view) {
                        AutoCompleteDao.getInstance().deleteAutoComplete(
                                getActivity(), text1.getText().toString());
                        suggestionAdapter.notifyDataSetInvalidated();
                    }
                });
                return view;
            }
        };

        // A threshold of 1 starts the suggestion query after the first typed character.
        nameInput.setThreshold(1);
        nameInput.setAdapter(suggestionAdapter);
        suggestionAdapter.setFilterQueryProvider(new FilterQueryProvider() {
            // The adapter's filter calls this off the UI thread with the typed text, and the
            // returned cursor replaces the adapter's current one.
            @Override public Cursor runQuery(CharSequence charSequence) {
                return AutoCompleteDao.getInstance().queryAutoComplete(
                        getActivity(), charSequence);
            }
        });
        // Without this converter, picking a suggestion would put the cursor's toString into the
        // field; this makes it insert the auto_complete_text value.
        suggestionAdapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() {
            @Override
            public CharSequence convertToString(Cursor cursor) {
                return cursor.getString(
                        cursor.getColumnIndex("auto_complete_text"));
            }
        });
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.infoButton: {
                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                TutorialDialog fragment = TutorialDialog.newInstance(threadId, tagType, contactJid, false, lastMsg);
                fragment.show(fragmentTransaction, "BusinessTutorialDialog");
                break;
            }

            case R.id.doneTextView: {
                String name = nameInput.getText().toString();
                boolean cancel = false;

                // An empty name only puts an error on the field and leaves the dialog open.
                if (TextUtils.isEmpty(name)) {
                    nameInput.setError(getString(R.string.please) + " " + getString(R.string.enter_business_name));
                    cancel = true;
                }
                if (!cancel) {
                    AutoCompleteDao.getInstance();
                    FragmentActivity activity = getActivity();
                    String[] columns = {"_id", "auto_complete_text"};
                    String[] selectionArgs = {String.valueOf(name)};
                    // The lookup keeps each name in the table once. The LIKE match has no
                    // wildcards added, and SQLite LIKE ignores ASCII case, so "Acme" counts as
                    // already stored when "acme" is there.
                    Cursor cursor = ChatHistoryDatabase.getInstance(activity).getReadableDatabase()
                            .query("business_auto_complete", columns, "auto_complete_text LIKE ? ", selectionArgs, null, null,
                            null);
                    try {
                        // Store the name for future suggestions if it is not known yet
                        if (cursor == null || cursor.getCount() <= 0) {
                            ContentValues values = new ContentValues();
                            values.put("auto_complete_text", name);
                            ChatHistoryDatabase.getInstance(activity).getWritableDatabase()
                                    .insert("business_auto_complete", null, values);
                        }
                    } finally {
                        // The cursor is closed in finally so it is released even if the insert
                        // throws.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    // The typed name becomes the single group of a fresh CGModel, which is the
                    // same type ClassifyDialog builds from the server reply, so GroupChooserDialog
                    // gets it as a one-entry list.
                    CGModel cgModel = new CGModel();
                    List<CGModel.Groups> groups = new ArrayList<>(1);
                    CGModel.Groups group = new CGModel.Groups();
                    group.groupName = name;
                    groups.add(group);
                    cgModel.groups = groups;

                    GroupChooserDialog groupChooserDialog = GroupChooserDialog.newInstance(threadId, tagType, contactJid, cgModel, tagTypeOld, lastMsg);
                    groupChooserDialog.show(getFragmentManager(), "GroupChooserDialog");
                    // State loss is allowed so the dialog still closes if the activity has already
                    // saved its state.
                    BusinessNameDialog.this.dismissAllowingStateLoss();
                }
                break;
            }
        }
    }

}
