/*
 * Closes the custom delete confirmation dialog when its cancel area is tapped. The selection and
 * the stored preference are left unchanged.
 */
package com.evrevex.ui;

import android.app.Dialog;
import android.view.View;

final class DeleteCancelListener implements View.OnClickListener {
    final StarredMessageAdapter adapter;
    final Dialog dialog;

    DeleteCancelListener(StarredMessageAdapter adapter, Dialog dialog) {
        this.adapter = adapter;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
