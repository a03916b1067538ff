/*
 * Holds the views of one starred-message row, each found once by id. It shows or clears the row's
 * selected look through an overlay view.
 */
package com.evrevex.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevex.osp.message.R;

final class StarredMessageViewHolder extends RecyclerView.ViewHolder {
    private View selectedOverlay;
    ImageView avatarImage;
    View rootView;
    TextView bodyView;
    TextView timeView;
    TextView titleView;

    StarredMessageViewHolder(View view) {
        super(view);
        this.rootView = view.findViewById(R.id.rootView);
        this.selectedOverlay = view.findViewById(R.id.item_selected_overlay);
        this.avatarImage = (ImageView) view.findViewById(R.id.imgv_contact);
        this.titleView = (TextView) view.findViewById(R.id.tvTitle);
        this.timeView = (TextView) view.findViewById(R.id.tvTime);
        this.bodyView = (TextView) view.findViewById(R.id.tvBody);
    }

    /**
     * Sets both the selected and pressed states on the overlay so its drawable state shows the
     * highlight. The adapter calls this method or clearSelection on every bind and on every
     * selection tap, so a recycled holder never keeps a stale highlight.
     */
    final void showSelection() {
        selectedOverlay.setSelected(true);
        selectedOverlay.setPressed(true);
    }

    final void clearSelection() {
        selectedOverlay.setSelected(false);
        selectedOverlay.setPressed(false);
    }

}
