/*
 * Screen fragment that shows one contact's phone numbers and email addresses and lets the user
 * choose among them. The contact URI arrives through the newInstance arguments and is read in
 * onCreate. onCreateView checks the contacts permission and builds the adapter over the shared row
 * list, then loads rows synchronously and appends them through onContactsLoaded. The send button
 * exports the rows through VcardExporter and passes the result to the attached listener, while
 * cancel finishes the activity.
 */
package com.evrevex.communication.mms.contact;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.ContactViewChatModel;
import com.evrevex.communication.mms.vcard.VcardExporter;
import com.evrevex.osp.message.R;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectorFragment extends Fragment implements View.OnClickListener, ContactListCallback{
    private static final String TAG = ContactSelectorFragment.class.getSimpleName();

    /**
     * Set in onAttach from the host activity and cleared in onDetach. Send clicks dereference it,
     * so they rely on the fragment being attached.
     */
    private OnContactSelectedListener listener;
    private ContactSelectAdapter adapter;
    /**
     * Holds every loaded row, not only the ticked ones. Selection lives in each row's selected
     * flag, and this list is shared with the adapter.
     */
    private List<ContactModel> selectedContacts;
    private ContactLoader loader;
    private String contactUri;

    public interface OnContactSelectedListener {
        void onContactSelected(ContactViewChatModel contactModel);
    }

    /**
     * Fragments must be built here, because onCreate reads the URI from these arguments and
     * getArguments would otherwise return null.
     */
    public static ContactSelectorFragment newInstance(final String ctUri) {
        ContactSelectorFragment fragment = new ContactSelectorFragment();
        Bundle arguments = new Bundle();
        arguments.putString("com.evrevex.contactUri", ctUri);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CLog.log(TAG, "oncreated called " + savedInstanceState);
        contactUri = getArguments().getString("com.evrevex.contactUri");
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("a", true);
        CLog.log(TAG, "onSaveInstanceState" + outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_contact_selector, container, false);
        final int permissionCheck = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_CONTACTS);
        // Without READ_CONTACTS the host activity is closed and the view is returned unwired,
        // because the provider queries below need that permission.
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            getActivity().finish();
            return view;
        }
        loader = new ContactLoader();
        loader.callback = this;
        selectedContacts = new ArrayList<>();
        Button cancelButton = view.findViewById(R.id.btn_cancel_contact_select);
        Button sendButton = view.findViewById(R.id.btn_send_contact_select);
        // The adapter wraps the still-empty list now and rows are appended later, which is why
        // onContactsLoaded must notify.
        adapter = new ContactSelectAdapter(selectedContacts, getActivity());
        RecyclerView recyclerView = view.findViewById(R.id.rv_frag_contact_select);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(linearLayoutManager);
        sendButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        Uri uri = Uri.parse(contactUri);
        if (uri == null) {
            loader.callback.onContactsLoaded(null);
        } else {
            // Name header comes with the phone rows; the email rows add it only when there are no phone rows
            List<ContactModel> contactModels = new ArrayList<>();
            contactModels.addAll(ContactLoader.loadPhoneContacts(uri));
            // isEmpty is evaluated after the phone rows are added, so it is true only when the
            // contact has no phone numbers.
            contactModels.addAll(ContactLoader.loadEmailContacts(uri, contactModels.isEmpty()));
            // Loading runs on the calling thread, so this callback fires before onCreateView
            // returns.
            loader.callback.onContactsLoaded(contactModels);
        }
        return view;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // The host activity must implement OnContactSelectedListener, and any other context fails
        // fast when attached.
        if (context instanceof OnContactSelectedListener) {
            listener = (OnContactSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CLog.log(TAG, "onresult called " + requestCode + " " + resultCode);
    }

    @Override
    public final void onContactsLoaded(List<ContactModel> contactModels) {
        // Null, as passed when the URI is unusable, leaves the list unchanged.
        if (contactModels != null) {
            selectedContacts.addAll(contactModels);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_send_contact_select:
                // The export receives all rows, including unticked ones, each carrying its
                // selected flag.
                ContactViewChatModel exportModel = VcardExporter.exportContacts(selectedContacts);
                listener.onContactSelected(exportModel);
                CLog.log(TAG, "send file clicked ");
                break;
            case R.id.btn_cancel_contact_select:
                CLog.log(TAG, "cancel button pressed ");
                getActivity().finish();
                break;
        }
    }
}
