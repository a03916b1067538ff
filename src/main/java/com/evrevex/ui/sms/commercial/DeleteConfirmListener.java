package com.evrevex.ui.sms.commercial;

import android.app.Dialog;
import android.view.View;

import com.evrevex.common.utils.Prefs;

final class DeleteConfirmListener implements View.OnClickListener {
    final CommercialGroupActivity activity;
    final Dialog dialog;

    DeleteConfirmListener(CommercialGroupActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    public final void onClick(View view) {
        if (activity.dontShowAgain) {
            Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", false);
        } else {
            Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", true);
        }

        if (activity.deleteCallback != null) {
            activity.deleteCallback.onDeleteConfirmed();
        }

        dialog.dismiss();
    }
}
