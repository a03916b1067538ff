/*
 * Shows single toasts and snackbars, each replacing the one before, and builds search-result text
 * with the first case-insensitive match highlighted. The static fields hold the current toast, the
 * current snackbar and one shared highlight span.
 */
package com.evrevex.common.utils;

import android.support.design.widget.Snackbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evrevex.Global;
import com.evrevex.osp.message.R;

import java.util.Locale;

public final class MessageUtils {
    private static Toast toast;
    private static Snackbar snackbar;
    private static TextAppearanceSpan highlightSpan;

    public static void showToast(String str) {
        // Cancelling the held toast first keeps rapid calls from queueing. The application context
        // lets callers without an activity show toasts.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(Global.getInstance(), str, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static SpannableString highlightSearchText(String data, String query) {
        SpannableString spannable;
        final int start = !TextUtils.isEmpty(query) ? data.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault())) : -1;
        if (start != -1) {
            int startDelta = 0;
            // A match past index 30 has the text before it cut so the match stays near the start.
            // With the match at 45, startDelta is 15 and the span covers 30 to 30 plus the query
            // length.
            if (start > 30) {startDelta = start - 30;}
            spannable = new SpannableString(data.substring(startDelta));
            final int startIndex = start - startDelta, endIndex = start - startDelta + query.length();
            if (startIndex != -1 && endIndex != -1) {
                if (highlightSpan == null) {
                    highlightSpan = new TextAppearanceSpan(Global.getInstance(), R.style.searchTextHiglight);
                }
                spannable.setSpan(highlightSpan, startIndex, endIndex, 0);
            }
        } else {spannable = new SpannableString(data);}
        return spannable;
    }

    public static void showSnackbar(View view, String str, View.OnClickListener onClickListener) {
        if (snackbar != null) {
            snackbar.dismiss();
        }
        snackbar = Snackbar.make(view, str, Snackbar.LENGTH_LONG);
        TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_action);
        // -1 is opaque white as an ARGB int.
        textView.setTextColor(-1);
        snackbar.setAction("Undo", onClickListener);
        snackbar.show();
    }
}
