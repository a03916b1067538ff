/*
 * Shared holder base, so the contact selection adapter can cast any row holder to one type.
 */
package com.evrevex.communication.mms.contact;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ContactBaseViewHolder extends RecyclerView.ViewHolder {

    public ContactBaseViewHolder(View itemView) {
        super(itemView);
    }
}
