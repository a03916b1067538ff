package com.evrevex.ui.view.avatar;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.Locale;

public final class AvatarUtils {

    private AvatarUtils() {
    }

    /**
     * @param name contact, group or sender name
     * @return the name's first letter in white on a circle coloured by {@link AvatarColors}
     */
    public static Drawable getLetterDrawable(String name) {
        String letter = "";
        if (name != null) {
            name = name.trim();
            if (name.length() > 0) {
                letter = name.substring(0, 1).toUpperCase(Locale.getDefault());
            }
        }
        return new LetterDrawable(letter, AvatarColors.instance.colorFor(letter));
    }

    private static final class LetterDrawable extends Drawable {
        private final String letter;
        private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();

        LetterDrawable(String letter, int color) {
            this.letter = letter;
            circlePaint.setColor(color);
            textPaint.setColor(0xffffffff);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        @Override
        public void draw(Canvas canvas) {
            final Rect bounds = getBounds();
            final float radius = Math.min(bounds.width(), bounds.height()) / 2f;
            canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, circlePaint);
            if (!letter.isEmpty()) {
                textPaint.setTextSize(radius);
                textPaint.getTextBounds(letter, 0, letter.length(), textBounds);
                canvas.drawText(letter, bounds.exactCenterX(), bounds.exactCenterY() - textBounds.exactCenterY(), textPaint);
            }
        }

        @Override
        public void setAlpha(int alpha) {
            circlePaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            circlePaint.setColorFilter(colorFilter);
            textPaint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
