/*
 * Binds the loading layout's progress bar, failure image and loading text inside an activity, sets
 * their default text and image, and switches them into the loading state.
 */
package com.evrevex.common.utils;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evrevex.osp.message.R;

public final class LoadingViewHolder {
    public ProgressBar progressBar;
    public ImageView failedImage;
    public TextView loadingText;
    public LoadingViewHolder(Activity activity) {
        // All three ids must already be in the activity's content view, or the setText and
        // setImageResource calls below throw.
        this.progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
        this.failedImage = (ImageView) activity.findViewById(R.id.iv_failed_image);
        this.loadingText = (TextView) activity.findViewById(R.id.inc_loading_text);
        this.loadingText.setText(activity.getResources().getString(R.string.please_wait_loading));
        this.failedImage.setImageResource(R.drawable.freecharge);
    }
    public final void showLoading() {
        this.progressBar.setVisibility(View.VISIBLE);
        this.failedImage.setVisibility(View.GONE);
        this.loadingText.setVisibility(View.VISIBLE);
    }
}
