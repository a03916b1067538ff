/*
 * Acts as a custom checkbox for the delete dialog's don't-show option. Each tap flips the
 * adapter's flag and recolours the tick circle's background: grey when off, the notification
 * accent colour when on.
 */
package com.evrevex.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evrevex.osp.message.R;

final class DontShowCheckToggleListener implements View.OnClickListener {
    final StarredMessageAdapter adapter;
    final GradientDrawable background;
    final Context context;

    DontShowCheckToggleListener(StarredMessageAdapter adapter, GradientDrawable background, Context context) {
        this.adapter = adapter;
        this.background = background;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        // The confirm handler reads the flag, not the drawable colour, so both have to change
        // together to keep what the user sees in step with what gets saved.
        if (adapter.dontShowChecked) {
            adapter.dontShowChecked = false;
            background.setColor(ContextCompat.getColor(context, R.color.grey));

        } else {
            background.setColor(ContextCompat.getColor(context, R.color.notification_accent_color));
            adapter.dontShowChecked = true;

        }
    }
}
