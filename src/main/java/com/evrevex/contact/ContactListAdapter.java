/*
 * Binds a contact cursor to list rows and splits them into two groups by whether the row's
 * account_uuid is null, showing a group header on one row per group. Header placement is cached in
 * two keys built from phone number plus raw contact id. Both keys are cleared whenever the data or
 * cursor changes, so the next bind pass finds the header rows again. A long-press enters selection
 * mode, where taps toggle membership in selectedContacts and notify the listener. Outside
 * selection mode a tap opens the chat screen for that one contact and finishes the picker. An
 * AlphabetIndexer over the same cursor answers the fast-scroll section queries.
 */
package com.evrevex.contact;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.AppCompatImageView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.android.library.chathistory.entities.Contact;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evrevex.Global;
import com.evrevex.common.utils.CircleCropTransformation;
import com.evrevex.osp.message.R;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;
import com.evrevex.ui.view.avatar.AvatarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

final class ContactListAdapter extends CursorAdapter implements SectionIndexer {


    /**
     * Set true by a long-press and cleared when the last selected contact is removed; it decides
     * whether a tap toggles selection or opens the chat screen.
     */
    boolean inSelectionMode = false;
    /**
     * Called on every toggle without a null check, so it must be assigned before selection mode
     * can be entered.
     */
    ContactSelectionListener selectionListener;
    /**
     * Keyed by actual number concatenated with the contact row id, e.g. "98765" + "42" gives
     * "9876542"; bindView rebuilds the same key from the actual_number and contact_raw_id columns.
     */
    HashMap<String, Contact> selectedContacts;
    /**
     * When non-empty, the first case-insensitive occurrence in each name is highlighted.
     */
    String searchText;

    /**
     * Clearing both header keys makes the next bind pass locate the header rows again; a stale key
     * could point at a row that no longer starts its group.
     */
    @Override
    public final void notifyDataSetChanged() {
        reosHeaderKey = null;
        normalHeaderKey = null;
        super.notifyDataSetChanged();
    }

    /**
     * Same header reset as notifyDataSetChanged, and the indexer is repointed before the base
     * class swaps, so section lookups follow the new rows.
     */
    @Override
    public final Cursor swapCursor(Cursor cursor) {
        reosHeaderKey = null;
        normalHeaderKey = null;
        // Update the indexer for the fast scroll widget
        alphabetIndexer.setCursor(cursor);

        return super.swapCursor(cursor);
    }

    /**
     * Supplies the draft SMS body and its own launch intent, which are forwarded to the chat
     * screen.
     */
    private ContactPickerActivity pickerActivity;


    /**
     * Starts with no cursor; one arrives later through swapCursor.
     */
    public ContactListAdapter(Context context, ContactPickerActivity pickerActivity) {
        super(context, null, 0);

        inflater = LayoutInflater.from(context);
        selectedContacts = new HashMap<>();
        this.pickerActivity = pickerActivity;

        String alphabet = context.getString(R.string.alphabet);

        // Initialize the indexer for the fast scroller widget
        alphabetIndexer = new AlphabetIndexer(null, 2, alphabet);
        this.highlightSpan = new TextAppearanceSpan(context, R.style.searchTextHiglight);
    }

    final void removeSelectedContact(Contact contact) {
        // Uses the same number-plus-row-id key that the click handler uses when adding.
        selectedContacts.remove(contact.getActualNumber() + contact.contactRowId);
    }

    @Override
    public final int getCount() {
        // An unset cursor counts as an empty list rather than failing.
        return getCursor() == null ? 0 : getCursor().getCount();
    }

    // Notified when a contact is selected or deselected in selection mode
    interface ContactSelectionListener {
        /**
         * Selection is reported before the contact is added to selectedContacts; deselection is
         * reported after it is removed.
         */
        void onContactSelected(final Contact contact);

        void onContactDeselected(final Contact contact);
    }

    /**
     * Cache item views for easy access
     */
    private final class ViewHolder {
        TextView headerView;
        TextView nameView;
        ImageView profilePicView;
        TextView numberView;
        AppCompatImageView selectionCheckView;
        TextView labelView;
        View rootView;
    }

    private LayoutInflater inflater;
    private AlphabetIndexer alphabetIndexer;
    private TextAppearanceSpan highlightSpan;

    /**
     * Key of the row that shows the header for rows with a non-null account_uuid; null means that
     * row has not been found in this bind pass.
     */
    String reosHeaderKey = null;
    /**
     * Key of the row that shows the header for rows with a null account_uuid; null means that row
     * has not been found yet.
     */
    String normalHeaderKey = null;

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {

        // Not attached here because the list attaches the returned view itself.
        final View listItemView = inflater.inflate(R.layout.contact_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.rootView = listItemView.findViewById(R.id.rootView);
        viewHolder.headerView = (TextView) listItemView.findViewById(R.id.tv_header);
        viewHolder.nameView = (TextView) listItemView.findViewById(R.id.tv_name);
        viewHolder.profilePicView = (ImageView) listItemView.findViewById(R.id.iv_profile_pic);
        viewHolder.numberView = (TextView) listItemView.findViewById(R.id.tv_number);
        viewHolder.labelView = (TextView) listItemView.findViewById(R.id.tv_label);
        viewHolder.selectionCheckView = (AppCompatImageView) listItemView.findViewById(R.id.selectionCheck);

        // The holder is stored on the view so bindView can reach recycled children without looking
        // them up again.
        listItemView.setTag(viewHolder);

        return listItemView;
    }

    @Override
    public final void bindView(View view, final Context context, final Cursor cursor) {

        final ViewHolder holder = (ViewHolder) (view.getTag());

        // Only checked for null: a non-null value puts the row in the accent-coloured group.
        String accountType = cursor.getString(cursor
                .getColumnIndex("account_uuid"));

        // Concatenating with "" keeps the value non-null for the lowercasing below; a null column
        // becomes the text "null".
        String contactName = "" + cursor.getString(cursor
                .getColumnIndex("systemname"));

        String profilePicUri = cursor.getString(cursor
                .getColumnIndex("photouri"));

        // No photo column value gives a null Uri, and the row then shows the letter drawable set
        // as the error image below.
        Uri uri = (profilePicUri != null) ? Uri.parse(profilePicUri) : null;

        // Loads the photo circle-cropped; on failure it shows a letter avatar built from the name.
        Glide.with(Global.getInstance()).load(uri).centerCrop().crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).transform(new BitmapTransformation[]{new CircleCropTransformation(Global.getInstance())})
                .error(AvatarUtils.getLetterDrawable(contactName)).into(holder.profilePicView);

        // Stays -1 unless the search text is non-empty and occurs in the name. For "Ravi Kumar"
        // and the search "kum", the index is 5 and the span covers characters 5 to 8.
        int indexToHiglight = -1;
        if (!TextUtils.isEmpty(searchText)) {
            indexToHiglight = contactName.toLowerCase(Locale.getDefault())
                    .indexOf(searchText.toLowerCase(Locale.getDefault()));
        }

        CharSequence formattedName;
        if (indexToHiglight != -1) {
            SpannableString spannableName = new SpannableString(contactName);
            formattedName = spannableName;
            if (searchText != null) {
                spannableName.setSpan(highlightSpan, indexToHiglight, indexToHiglight + searchText.length(), 0);
            }
        } else {
            formattedName = contactName;
        }

        holder.nameView.setText(formattedName);

        holder.labelView.setText(cursor.getString(cursor.getColumnIndex("contact_label")));

        String phoneNumber = cursor.getString(cursor
                .getColumnIndex("actual_number"));

        holder.numberView.setText(phoneNumber);

        // Together with the phone number, this forms the key that marks the header row.
        final String phoneNumberCRId = cursor.getString(cursor
                        .getColumnIndex("contact_raw_id"));
        // Saved so the click handler can return the shared cursor to this row, because the cursor
        // will have moved by the time of the click.
        final int position = cursor.getPosition();

        if (accountType != null) {
            holder.nameView.setTextColor(holder.nameView.getContext().getResources().getColor(R.color.textcolorAccent));
            // First bind in this group since the reset. The header goes here when there is no
            // previous row, or when the previous row has a null account_uuid. If a later row in
            // the group is bound first, its header is hidden and the key stays null until the
            // first row is bound.
            if (this.reosHeaderKey == null) {
                int currentPosition = cursor.getPosition();
                if (cursor.moveToPrevious()) {
                    String previousNumber = cursor.getString(cursor
                            .getColumnIndex("account_uuid"));
                    if (previousNumber == null) {
                        setHeaderLabel(holder.headerView, true);
                        this.reosHeaderKey = phoneNumber + phoneNumberCRId;
                    } else {
                        holder.headerView.setVisibility(View.GONE);
                    }
                    // Steps back to the row being bound, because the reads below use the cursor's
                    // current row.
                    cursor.moveToNext();
                } else {
                    setHeaderLabel(holder.headerView, true);
                    this.reosHeaderKey = phoneNumber + phoneNumberCRId;
                }

                // If there was no previous row, moveToPrevious has left the cursor before the
                // first row, so the cursor is moved back explicitly.
                if (currentPosition != cursor.getPosition()) {
                    cursor.moveToPosition(currentPosition);
                }
            } else {
                // Once the key is known, only that row shows the header. Every other row hides it,
                // because a recycled view may still show one.
                String currentNumber = phoneNumber + phoneNumberCRId;
                if (currentNumber.equals(this.reosHeaderKey)) {
                    setHeaderLabel(holder.headerView, true);
                } else {
                    holder.headerView.setVisibility(View.GONE);
                }
            }
        } else {
            holder.nameView.setTextColor(holder.nameView.getContext().getResources()
                    .getColor(R.color.normal_contact_name_color));
            // Mirror of the branch above for rows without an account: the header goes here when
            // there is no previous row or when the previous row has an account_uuid.
            if (this.normalHeaderKey == null) {
                int currentPosition = cursor.getPosition();
                if (cursor.moveToPrevious()) {
                    String previousNumber = cursor.getString(cursor
                            .getColumnIndex("account_uuid"));
                    if (previousNumber != null) {
                        setHeaderLabel(holder.headerView, false);
                        if (this.normalHeaderKey == null) {
                            this.normalHeaderKey = phoneNumber + phoneNumberCRId;
                        }
                    } else {
                        holder.headerView.setVisibility(View.GONE);
                    }
                    cursor.moveToNext();
                } else {
                    setHeaderLabel(holder.headerView, false);
                    if (this.normalHeaderKey == null) {
                        this.normalHeaderKey = phoneNumber + phoneNumberCRId;
                    }
                }
                if (currentPosition != cursor.getPosition()) {
                    cursor.moveToPosition(currentPosition);
                }
            } else {
                String currentNumber = phoneNumber + phoneNumberCRId;
                if (currentNumber.equals(this.normalHeaderKey)) {
                    setHeaderLabel(holder.headerView, false);
                } else {
                    holder.headerView.setVisibility(View.GONE);
                }
            }
        }

        // Enters selection mode and then runs the click handler, so a long-press immediately
        // selects that row.
        holder.rootView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                inSelectionMode = true;
                holder.rootView.performClick();
                return true;
            }
        });

        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The cursor is shared by all rows, so it is moved back to this row before the
                // Contact is built.
                cursor.moveToPosition(position);

                final Contact contact = Contact.fromCursor(cursor);

                if (inSelectionMode) {

                    boolean isSelected = (selectedContacts.get(contact.getActualNumber() + contact.contactRowId) != null);

                    if (isSelected) {
                        holder.profilePicView.setVisibility(View.VISIBLE);
                        holder.selectionCheckView.setVisibility(View.GONE);
                        removeSelectedContact(contact);
                        selectionListener.onContactDeselected(contact);
                        // Rebinds the visible rows and resets both header keys, so check marks and
                        // headers are redrawn from the current state.
                        notifyDataSetChanged();

                        // With nothing selected, the next tap opens the chat screen again.
                        if (selectedContacts.size() <= 0) {
                            inSelectionMode = false;
                        }
                    } else {
                        holder.selectionCheckView.setVisibility(View.VISIBLE);
                        holder.profilePicView.setVisibility(View.INVISIBLE);

                        // May return null, which is why start is guarded.
                        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(
                                holder.selectionCheckView.getContext(), R.drawable.animated_check_mark);
                        holder.selectionCheckView.setImageDrawable(drawable);
                        if (drawable != null) {
                            drawable.start();
                        }
                        selectionListener.onContactSelected(contact);
                        selectedContacts.put(contact.getActualNumber() + contact.contactRowId, contact);

                        notifyDataSetChanged();
                    }

                } else {

                    // Sends a one-element contact list, plus the picker's draft body and launch
                    // intent, to the chat screen.
                    Intent intent = new Intent(context, RChatThreadActivity.class);
                    ArrayList<Contact> selectedContacts = new ArrayList<>();
                    selectedContacts.add(contact);
                    intent.putParcelableArrayListExtra("SELECTED_CONTACTS", selectedContacts);
                    intent.putExtra("key_from", "from_compose");

                    intent.putExtra("sms_body", pickerActivity.smsBody);
                    intent.putExtra("compose_intent", pickerActivity.getIntent());

                    // After launching the chat, the picker closes; context is cast, so this
                    // adapter must be built with a ContactPickerActivity context.
                    context.startActivity(intent);

                    ((ContactPickerActivity) context).finish();
                }

            }
        });

        String actualNumber = cursor.getString(cursor.getColumnIndex("actual_number"));
        String contactRawId = cursor.getString(cursor.getColumnIndex("contact_raw_id"));

        // The photo or check mark is set from the selection set on every bind, because recycled
        // views carry over the previous row's state.
        boolean isSelected = (selectedContacts.get(actualNumber + contactRawId) != null);

        if (isSelected) {
            holder.profilePicView.setVisibility(View.INVISIBLE);
            holder.selectionCheckView.setVisibility(View.VISIBLE);
        } else {
            holder.profilePicView.setVisibility(View.VISIBLE);
            holder.selectionCheckView.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the header with the account-group or plain-contact label, depending on isReos.
     */
    private static void setHeaderLabel(TextView headerView, boolean isReos) {
        if (isReos) {
            headerView.setText(headerView.getContext().getResources().getString(R.string.header_reos_contact));
        } else {
            headerView.setText(headerView.getContext().getResources().getString(R.string.header_normal_contact));
        }
        headerView.setVisibility(View.VISIBLE);
    }

    @Override
    public final Object[] getSections() {
        return alphabetIndexer.getSections();
    }

    @Override
    public final int getPositionForSection(int section) {
        // Without a cursor every section maps to position 0.
        return (getCursor() == null) ? 0 : alphabetIndexer.getPositionForSection(section);
    }

    @Override
    public final int getSectionForPosition(int position) {
        // Without a cursor every position maps to section 0.
        if (getCursor() == null) {
            return 0;
        }

        try {
            // A position one past the end is clamped to the last row; e.g. with 10 rows, position
            // 10 is looked up as 9. An empty cursor clamps to 0.
            if (getCursor().getCount() == position) {
                position--;
                if (position < 0) {
                    // We are dealing with an empty cursor
                    position = 0;
                }
            }
            return alphabetIndexer.getSectionForPosition(position);
        } catch (Exception e) {
            // Fall back to the first section
        }

        return 0;
    }
}
