/*
 * Hides a floating action button while nested content scrolls one way and shows it again when it
 * scrolls back, reacting only to vertical nested scrolls. CoordinatorLayout calls
 * onStartNestedScroll first, and only when that returns true does it pass the scroll deltas to
 * onNestedScroll. The two-argument constructor is the one CoordinatorLayout uses when the behavior
 * is named in layout XML.
 */
package com.evrevex.ui.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.android.apps.config.util.CLog;

public class ScrollAwareFABBehavior extends FloatingActionButton.Behavior {


    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       FloatingActionButton child,
                                       View directTargetChild,
                                       View target,
                                       int nestedScrollAxes) {
        CLog.log("onscrolling", " nested "+nestedScrollAxes);
        // The axes value is a bit mask, so a scroll reported as both vertical and horizontal
        // (value 3) fails this equality and is not followed.
        return nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }


    @Override
    public void onNestedScroll(final CoordinatorLayout coordinatorLayout,
                               final FloatingActionButton child,
                               final View target, final int dxConsumed, final int dyConsumed,
                               final int dxUnconsumed, final int dyUnconsumed) {
        FloatingActionButton fab = (FloatingActionButton) child;
        // A positive dyConsumed means the content moved toward its end and the button hides; a
        // negative one shows it. The visibility checks stop hide or show from repeating on every
        // scroll step.
        if (dyConsumed > 0 && fab.getVisibility() == View.VISIBLE ) {
            fab.hide();
        } else if (dyConsumed < 0 && fab.getVisibility() != View.VISIBLE ) {
            boolean isSnackbarShowing = false;
            // When a Snackbar is among the coordinator's direct children, the button is shown
            // without resetting its offset, so it stays above the Snackbar.
            for (int i = 0 ; i < coordinatorLayout.getChildCount(); i++) {
                View childView = coordinatorLayout.getChildAt(i);
                if(childView instanceof Snackbar.SnackbarLayout){
                    // Snackbar is showing
                    fab.show();
                    isSnackbarShowing = true;
                    break;
                }
            }
            if ( !isSnackbarShowing) {
                // With no Snackbar present, any leftover vertical offset is cleared first so the
                // button returns to its resting place.
                fab.setTranslationY(0f);
                fab.show();
            }
        }
    }


    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
