/*
 * Caches the number text view and selection checkbox of one phone-number row, each found once by
 * id in the row view.
 */
package com.evrevex.communication.mms.phone;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import com.evrevex.communication.mms.contact.ContactBaseViewHolder;
import com.evrevex.osp.message.R;

public final class PhoneContactViewHolder extends ContactBaseViewHolder {

    public TextView phoneNumberView;
    public AppCompatCheckBox checkBox;

    public PhoneContactViewHolder(final View itemView) {
        super(itemView);
        // The casts assume the row layout holds these ids with these widget types.
        phoneNumberView = (TextView) itemView.findViewById(R.id.tv_phn_no_contact_select);
        checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.chkbx_contact_select);
    }
}
