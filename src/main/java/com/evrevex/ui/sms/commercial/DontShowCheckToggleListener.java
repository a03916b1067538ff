package com.evrevex.ui.sms.commercial;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.evrevex.osp.message.R;

final class DontShowCheckToggleListener implements View.OnClickListener {

    final CommercialGroupActivity activity;
    final GradientDrawable drawable;
    final Context context;

    DontShowCheckToggleListener(CommercialGroupActivity activity, GradientDrawable drawable, Context context) {
        super();
        this.activity = activity;
        this.drawable = drawable;
        this.context = context;
    }

    public final void onClick(View view) {
        if (activity.dontShowAgain) {
            activity.dontShowAgain = false;
            drawable.setColor(ContextCompat.getColor(context, R.color.grey));
        } else {
            drawable.setColor(ContextCompat.getColor(context, R.color.notification_accent_color));
            activity.dontShowAgain = true;
        }

    }
}
