/*
 * Text view for message content that replaces a cleared selection with a cursor at position 0
 * instead of passing the cleared one on.
 */
package com.evrevex.ui.sms;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;

public class MessageContentTextView extends AppCompatTextView {
    public MessageContentTextView(Context context) {
        super(context);
    }

    public MessageContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MessageContentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        // Either end being -1 means no selection. For spannable text the selection is set to 0..0;
        // for other text nothing happens. In both cases super is not called with the -1 bounds.
        if (selStart == -1 || selEnd == -1) {
            final CharSequence text = getText();
            if (text instanceof Spannable) {
                Selection.setSelection((Spannable) text, 0, 0);
            }
        } else {
            super.onSelectionChanged(selStart, selEnd);
        }
    }
}
