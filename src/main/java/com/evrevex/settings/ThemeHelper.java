package com.evrevex.settings;

import android.content.Context;

import com.evrevex.osp.message.R;

/**
 * Gives the style every screen applies over its theme in onCreate.
 * The theme picker in Settings only logs the chosen colour, so the app theme is the only one.
 */
public final class ThemeHelper {

    public ThemeHelper(Context context) {
    }

    public static Theme getCurrentTheme() {
        return Theme.DEFAULT;
    }

    public enum Theme {
        DEFAULT(R.style.AppTheme);

        private final int resId;

        Theme(int resId) {
            this.resId = resId;
        }

        public int getResId() {
            return resId;
        }
    }
}
