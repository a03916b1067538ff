package com.evrevex.ui.sms.commercial;

import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.Message;

/**
 * Hides the header once scrolling stops and requests older messages when
 * scrolling up close to the end of the loaded list.
 */
final class HeaderPagingScrollListener extends RecyclerView.OnScrollListener {
    final CommercialGroupActivity activity;
    final ObjectAnimator slideAnimator;

    HeaderPagingScrollListener(CommercialGroupActivity activity, ObjectAnimator slideAnimator) {
        super();
        this.activity = activity;
        this.slideAnimator = slideAnimator;
    }

    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        activity.scrollState = newState;
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            activity.loading = false;
            ObjectAnimator hideAnimator = ObjectAnimator.ofFloat(activity.headerView, "translationY", -activity.headerView.getMeasuredHeight() - 35);
            hideAnimator.setStartDelay(500L);
            hideAnimator.setDuration(500L);
            hideAnimator.start();
        } else if (!slideAnimator.isRunning()) {
            activity.loading = false;
            slideAnimator.setDuration(500L);
            slideAnimator.start();
        }

    }

    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy < 0) {
            int childCount = activity.layoutManager.getChildCount();
            int itemCount = activity.layoutManager.getItemCount();
            int firstVisibleItemPosition = activity.layoutManager.findFirstVisibleItemPosition();
            int remaining = itemCount - (firstVisibleItemPosition + childCount);
            CLog.debug("loading ", "fakeFirst " + remaining + " visibleItemCount " + childCount + " firstVisibleItemPosition " + firstVisibleItemPosition + " totalItemCount " + itemCount);
            if (!activity.loading && remaining + childCount >= itemCount - 6) {
                CLog.debug("loading should load", String.valueOf(remaining + childCount >= itemCount - 6));
                activity.loading = true;
                if (activity.messages.size() >= 50) {
                    activity.presenter.loadMessagesFrom(activity.messages.get(activity.messages.size() - 1).getDate());
                }
            }
        }

    }
}
