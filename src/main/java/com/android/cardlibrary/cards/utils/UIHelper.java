package com.android.cardlibrary.cards.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.android.cardlibrary.CardLibResources.ColorResources;
import com.android.cardlibrary.cards.CardJsonUtil;
import com.android.cardlibrary.cards.models.ActionParser;
import com.android.cardlibrary.cards.models.Brand;

/**
 * Icons of brands and actions for the card notifications
 */
public class UIHelper {

    /**
     * @param brandId bId of the brand
     * @return the brand's icon (its localIcon drawable), else the library's notification icon
     */
    public static Drawable getBrandIconDrawable(Context context, String brandId) {
        Brand brand = CardJsonUtil.brandInfoMap.get(brandId);
        return getLocalIconDrawable(context, brand != null ? brand.getLocalIcon() : null);
    }

    /**
     * @param actionId aid of the action parser
     * @return the action's icon (its localIcon drawable), else the library's notification icon
     */
    public static Drawable getActionIconDrawable(Context context, String actionId) {
        ActionParser actionParser = CardJsonUtil.actionParserMap.get(actionId);
        return getLocalIconDrawable(context, actionParser != null ? actionParser.getLocalIcon() : null);
    }

    private static Drawable getLocalIconDrawable(Context context, String iconName) {
        int resId = 0;
        if (iconName != null && !iconName.isEmpty()) {
            resId = context.getResources().getIdentifier(iconName, "drawable", context.getPackageName());
        }
        if (resId == 0) {
            resId = ColorResources.ic_notification_white_small_png;
        }
        return ContextCompat.getDrawable(context, resId);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
}
