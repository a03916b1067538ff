package com.evrevex.ui.homescreen;

import android.app.Dialog;
import android.view.View;

import com.android.apps.config.util.CLog;
import com.evrevex.common.utils.Prefs;

final class DeleteConfirmListener implements View.OnClickListener {
    final Dialog dialog;
    final ThreadSelectionManager manager;

    DeleteConfirmListener(ThreadSelectionManager manager, Dialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.manager.dontShowChecked) {
            CLog.log("dontShowAgain", "it is checked");
            Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", false);
        } else {
            CLog.log("dontShowAgain", "it is not checked");
            Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", true);
        }

        this.manager.deleteSelected();
        this.dialog.dismiss();
    }
}
