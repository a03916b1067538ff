package com.evrevex.ui.homescreen;

import android.app.Dialog;
import android.view.View;

final class DeleteCancelListener implements View.OnClickListener {
    final Dialog dialog;
    final ThreadSelectionManager manager;

    DeleteCancelListener(ThreadSelectionManager manager, Dialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
