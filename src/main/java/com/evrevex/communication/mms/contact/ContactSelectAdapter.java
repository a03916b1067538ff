/*
 * Shows one contact's rows in a RecyclerView and lets the user tick which phone numbers and email
 * addresses to send. The row list is shared with the fragment, which appends rows and then calls
 * notifyDataSetChanged. getItemViewType picks a type from each model's class and
 * onCreateViewHolder inflates the matching layout. onBindViewHolder fills the row and writes
 * checkbox changes back into the model's selected flag, which the fragment reads on send.
 */
package com.evrevex.communication.mms.contact;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.apps.config.util.CLog;
import com.bumptech.glide.Glide;
import com.evrevex.communication.mms.email.EmailContact;
import com.evrevex.communication.mms.email.EmailContactViewHolder;
import com.evrevex.communication.mms.phone.PhoneContact;
import com.evrevex.communication.mms.phone.PhoneContactViewHolder;
import com.evrevex.osp.message.R;

import java.util.List;

// View types: 0 = contact name header, 1 = phone number, 2 = email address
public class ContactSelectAdapter extends RecyclerView.Adapter {

    static final String TAG = ContactSelectAdapter.class.getSimpleName();
    /**
     * This is the same list object the fragment fills, so appending there and notifying is enough.
     * Elements must be PhoneContact, EmailContact or ContactNameModel to match the casts below.
     */
    List<? extends ContactModel> items;
    /**
     * Used both to inflate layouts and as the Glide request context.
     */
    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ContactBaseViewHolder baseViewHolder = (ContactBaseViewHolder) holder;
        // The view type decides the holder's class, so each cast below matches what
        // onCreateViewHolder built for that type.
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            final PhoneContactViewHolder phoneViewHolder = (PhoneContactViewHolder) baseViewHolder;
            PhoneContact contact = (PhoneContact) items.get(position);
            phoneViewHolder.phoneNumberView.setText(contact.number);
            phoneViewHolder.checkBox.setChecked(contact.selected);
            // The listener reads the checkbox after the click has toggled it and stores that value
            // in the model at the position captured at bind time. The next bind restores it with
            // setChecked, so the choice survives holder reuse.
            phoneViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (phoneViewHolder.checkBox.isChecked()) {
                        ((PhoneContact) items.get(position)).selected = true;
                        CLog.log(TAG, " contact selected bool value is true");
                    } else {
                        ((PhoneContact) items.get(position)).selected = false;
                    }
                }
            });
        } else if (viewType == 2) {
            final EmailContactViewHolder cmc = (EmailContactViewHolder) baseViewHolder;
            EmailContact contact = (EmailContact) items.get(position);
            cmc.nameView.setText(contact.address);
            cmc.checkBox.setChecked(contact.selected);
            cmc.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cmc.checkBox.isChecked()) {
                        ((EmailContact) items.get(position)).selected = true;
                    } else {
                        ((EmailContact) items.get(position)).selected = false;
                    }
                }
            });
        } else if (viewType == 0) {
            final ContactNameViewHolder contactNameViewHolder = (ContactNameViewHolder) baseViewHolder;
            final ContactNameModel model = (ContactNameModel) items.get(position);
            contactNameViewHolder.nameText.setText(model.displayName);
            // A photo URI exists only when the loader found a photo, so Glide loads it into the
            // circle image and both fallbacks are hidden.
            if (model.contactUri != null) {
                contactNameViewHolder.initialText.setVisibility(View.GONE);
                contactNameViewHolder.defaultImage.setVisibility(View.GONE);
                Glide.with(context)
                        .load(model.contactUri)
                        .into(contactNameViewHolder.circleImage);
            } else {
                // Example: "Alice" shows "A". A name starting with a digit or symbol, an empty
                // name or a null name shows the default image instead.
                if (model.displayName != null && !model.displayName.isEmpty() && Character.isLetter(model.displayName.charAt(0))) {
                    contactNameViewHolder.initialText.setVisibility(View.VISIBLE);
                    contactNameViewHolder.initialText.setText(String.valueOf(model.displayName.charAt(0)));
                    contactNameViewHolder.defaultImage.setVisibility(View.GONE);
                } else {
                    contactNameViewHolder.initialText.setVisibility(View.GONE);
                    contactNameViewHolder.defaultImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type other than 0, 1 or 2, but getItemViewType yields only these.
        ContactBaseViewHolder baseViewHolder = null;
        if (viewType == 1) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_contact_select, parent, false);
            baseViewHolder = new PhoneContactViewHolder(view);

        } else if (viewType == 2) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_email_selector, parent, false);
            baseViewHolder = new EmailContactViewHolder(view);
        } else if (viewType == 0) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_contact_selector_name, parent, false);
            baseViewHolder = new ContactNameViewHolder(view);
        }
        return baseViewHolder;
    }

    /**
     * Keeps the caller's list by reference, which is what lets the fragment's later additions show
     * up.
     */
    public ContactSelectAdapter(List<ContactModel> items, Context context) {
        this.items = items;
        this.context = context;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Anything that is neither a PhoneContact nor a ContactNameModel maps to 2. So an
        // EmailContact gives 2, a name header gives 0 and a phone row gives 1.
        return items.get(position) instanceof PhoneContact ? 1 : items.get(position) instanceof ContactNameModel ? 0 : 2;
    }
}
