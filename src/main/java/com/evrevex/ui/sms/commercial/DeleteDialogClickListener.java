package com.evrevex.ui.sms.commercial;

import android.content.DialogInterface;

import com.evrevex.common.utils.Prefs;

final class DeleteDialogClickListener implements DialogInterface.OnClickListener {
    final CommercialGroupActivity activity;

    DeleteDialogClickListener(CommercialGroupActivity activity) {
        super();
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        switch(which) {
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                return;
            case DialogInterface.BUTTON_POSITIVE:
                if (activity.dontShowAgainCheckBox.isChecked()) {
                    Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", false);
                } else {
                    Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", true);
                }

                if (activity.deleteCallback != null) {
                    activity.deleteCallback.onDeleteConfirmed();
                }
            default:
        }
    }
}
