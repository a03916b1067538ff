/*
 * One process-wide Typeface slot, shared by every reader and replaced on each assignment.
 */
package com.evrevex.common.utils;

import android.graphics.Typeface;

public final class FontHolder {
    public static Typeface typeface;
}
