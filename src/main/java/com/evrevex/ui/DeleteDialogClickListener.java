/*
 * Handles the two buttons of a standard dialog for deleting starred messages. The positive button
 * saves the don't-show choice and deletes the selection; the negative button only dismisses.
 */
package com.evrevex.ui;

import android.content.DialogInterface;

import com.evrevex.common.utils.Prefs;

final class DeleteDialogClickListener implements DialogInterface.OnClickListener {
    final StarredMessageAdapter adapter;

    DeleteDialogClickListener(StarredMessageAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE: // Yes button clicked
                // Reads the checkbox that showDeleteDialog stores on the adapter; a checked box
                // stores false, so the dialog is skipped next time.
                if (adapter.dontShowCheckBox.isChecked())
                    Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", false);
                else
                    Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", true);
                adapter.deleteSelectedMessages();
                break;
            case DialogInterface.BUTTON_NEGATIVE: // No button clicked
                dialog.dismiss();
                break;
        }
    }
}
