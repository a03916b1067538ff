package com.evrevex.ui.sms.commercial;

import android.app.Dialog;
import android.view.View;

final class DeleteCancelListener implements View.OnClickListener {
    final CommercialGroupActivity activity;
    final Dialog dialog;

    DeleteCancelListener(CommercialGroupActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        dialog.dismiss();
    }
}
