/*
 * Handles the confirm tap in the custom delete dialog. It stores whether the dialog should appear
 * next time, then deletes the selected messages and closes the dialog.
 */
package com.evrevex.ui;

import android.app.Dialog;
import android.view.View;

import com.android.apps.config.util.CLog;
import com.evrevex.common.utils.Prefs;

final class DeleteConfirmListener implements View.OnClickListener {
    final StarredMessageAdapter adapter;
    final Dialog dialog;

    DeleteConfirmListener(StarredMessageAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The stored value is the inverse of the adapter's toggle flag, so a checked toggle makes
        // later deletes skip this dialog.
        if (adapter.dontShowChecked) {
            CLog.log("dontShowAgain", "it is checked");
            Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", false);
        } else {
            CLog.log("dontShowAgain", "it is not checked");
            Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", true);

        }
        adapter.deleteSelectedMessages();
        dialog.dismiss();
    }
}
