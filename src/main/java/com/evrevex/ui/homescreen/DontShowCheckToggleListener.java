package com.evrevex.ui.homescreen;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evrevex.osp.message.R;

final class DontShowCheckToggleListener implements View.OnClickListener {
    final Context context;
    final GradientDrawable drawable;
    final ThreadSelectionManager manager;

    DontShowCheckToggleListener(ThreadSelectionManager manager, GradientDrawable drawable, Context context) {
        this.manager = manager;
        this.drawable = drawable;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        if (this.manager.dontShowChecked) {
            this.manager.dontShowChecked = false;
            this.drawable.setColor(ContextCompat.getColor(this.context, R.color.grey));
        } else {
            this.drawable.setColor(ContextCompat.getColor(this.context, R.color.notification_accent_color));
            this.manager.dontShowChecked = true;
        }
    }
}
