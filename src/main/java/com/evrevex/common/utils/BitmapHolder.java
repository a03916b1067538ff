/*
 * One process-wide Bitmap slot; each assignment replaces the value for all readers.
 */
package com.evrevex.common.utils;

import android.graphics.Bitmap;

public final class BitmapHolder {
    public static Bitmap bitmap;
}
