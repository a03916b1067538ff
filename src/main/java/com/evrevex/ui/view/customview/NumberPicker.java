package com.evrevex.ui.view.customview;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import java.lang.reflect.Field;

/**
 * The platform NumberPicker with the two setters of the ShawnLin013 picker the language screen uses:
 * setTextColor and setDividerColor.
 */
public class NumberPicker extends android.widget.NumberPicker {

    public NumberPicker(Context context) {
        super(context);
    }

    public NumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setTextColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            super.setTextColor(color);
            return;
        }
        // before API 29 the input field and the wheel paint have no public setter
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof EditText) {
                ((EditText) child).setTextColor(color);
            }
        }
        try {
            final Field field = android.widget.NumberPicker.class.getDeclaredField("mSelectorWheelPaint");
            field.setAccessible(true);
            ((Paint) field.get(this)).setColor(color);
        } catch (Exception e) {
            // keep the wheel's colour
        }
        invalidate();
    }

    /**
     * Colours the two lines around the selected value.
     */
    public void setDividerColor(int color) {
        try {
            final Field field = android.widget.NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(this, new ColorDrawable(color));
            invalidate();
        } catch (Exception e) {
            // the platform hides the field: keep its divider
        }
    }
}
