/*
 * Holds the header row's views, looked up once from the inflated item view. The adapter writes the
 * name into nameText and either loads the photo into circleImage or switches between initialText
 * and defaultImage by setting them visible or gone.
 */
package com.evrevex.communication.mms.contact;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevex.osp.message.R;
import com.evrevex.ui.view.customview.CircleImageView;

public final class ContactNameViewHolder extends ContactBaseViewHolder {
    public TextView initialText;
    public ImageView defaultImage;
    public TextView nameText;
    public TextView numberText;
    public CircleImageView circleImage;
    public ContactNameViewHolder(View itemView) {
        super(itemView);
        nameText = itemView.findViewById(R.id.senderNameTextView);
        numberText  = itemView.findViewById(R.id.senderNumberTextView);
        initialText = itemView.findViewById(R.id.senderImageTextView);
        defaultImage = itemView.findViewById(R.id.senderDefaultImageView);
        circleImage = itemView.findViewById(R.id.senderCircleImageView);
    }
}
