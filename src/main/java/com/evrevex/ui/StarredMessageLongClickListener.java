/*
 * Starts the selection mode on a long press when none is running. The pressed row's adapter
 * position becomes the first selected entry, the mode starts with the adapter's callback, and the
 * title shows the count 1.
 */
package com.evrevex.ui;

import android.view.View;

import com.android.apps.config.util.CLog;

final class StarredMessageLongClickListener implements View.OnLongClickListener {
    final StarredMessageAdapter adapter;
    final StarredMessageViewHolder holder;

    StarredMessageLongClickListener(StarredMessageAdapter adapter, StarredMessageViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public boolean onLongClick(View v) {
        if (adapter.activity.adapter.actionMode == null) {
            adapter.selectedPositions.add(holder.getAdapterPosition());
            CLog.log("testClick", "pos : " + holder.getAdapterPosition());
            adapter.activity.adapter.actionMode = adapter.activity.adapter.activity.startSupportActionMode(adapter.activity.adapter.actionModeCallback);
            holder.showSelection();
            adapter.setActionModeTitle("" + adapter.selectedPositions.size());
            return true;
        }
        // Returning false leaves the press unconsumed while a mode is already active; taps handle
        // selection from then on.
        return false;
    }
}
