/*
 * Caches the name text view and selection checkbox of one email row, each found once by id in the
 * row view.
 */
package com.evrevex.communication.mms.email;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.TextView;

import com.evrevex.communication.mms.contact.ContactBaseViewHolder;
import com.evrevex.osp.message.R;

public final class EmailContactViewHolder extends ContactBaseViewHolder {

    public TextView nameView;
    public AppCompatCheckBox checkBox;

    public EmailContactViewHolder(final View itemView) {
        super(itemView);
        // The casts assume the row layout holds these ids with these widget types.
        nameView = (TextView) itemView.findViewById(R.id.tv_email_contact_select);
        checkBox = (AppCompatCheckBox) itemView.findViewById(R.id.chkbx_email_select);
    }
}
