/*
 * Draws the shared line drawable under every visible RecyclerView row, painted over the rows,
 * inset on both sides by the RecyclerView's own padding.
 */
package com.evrevex.ui.view;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.evrevex.Global;
import com.evrevex.osp.message.R;

public final class PaddedDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;

    public PaddedDividerDecoration(Resources resources) {
        divider = resources.getDrawable(R.drawable.line_divider);
    }


    @Override
    public final void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int dividerMargin = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                65,
                Global.getInstance().getResources().getDisplayMetrics()
        );
        int dividerPadding = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                27,
                Global.getInstance().getResources().getDisplayMetrics()
        );
        // The horizontal bounds follow the list padding; a 1080 px wide list with 16 px padding on
        // each side gets a line from 16 to 1064.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // The line sits below the child's bottom margin and takes the drawable's intrinsic
            // height as its thickness.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            // Bounds are set again before each draw because one drawable instance is shared by all
            // rows.
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
