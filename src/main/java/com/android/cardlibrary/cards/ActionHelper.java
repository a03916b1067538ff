package com.android.cardlibrary.cards;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.cardlibrary.cards.analytics.CardAnalytics;
import com.android.cardlibrary.cards.models.ActionParser;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.notification.utils.NotificationsUtil;
import com.evrevex.osp.message.R;

/**
 * Performs the action of a card (tapped in its notification), by the identifier of its action parser:
 * DME opens the sender's thread, COPY copies the value (the OTP), CALL dials it, PAY hands the bill to the
 * app's bill payment; any other opens the parser's app, deep link, play store page or browser url.
 */
public class ActionHelper {

    private static final String IDENTIFIER_OPEN_MESSAGE = "DME";
    private static final String IDENTIFIER_COPY = "COPY";
    private static final String IDENTIFIER_CALL = "CALL";
    private static final String IDENTIFIER_PAY = "PAY";

    public static void performAction(Context context, BaseCardModel.Action action) {
        ActionParser actionParser = action.getActionParser();
        String identifier = actionParser.getIdentifier();
        Logger.log("perform action " + identifier + " " + action.getValue());
        if (IDENTIFIER_OPEN_MESSAGE.equalsIgnoreCase(identifier)) {
            // data: thread id, sender address, sms id
            UtilFunctions.openConversation(context, action.getData().get(0));
        } else if (IDENTIFIER_COPY.equalsIgnoreCase(identifier)) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(action.getAction(), action.getValue()));
            Toast.makeText(context, context.getString(R.string.card_copied_to_clipboard, action.getValue()), Toast.LENGTH_SHORT).show();
            if (CardLib.eventsListener != null) {
                CardLib.eventsListener.postEvent(CardAnalytics.ANALYTICS_TYPE_FIREBASE_TYPE, CardAnalytics.CATEGORY_OTP,
                        CardAnalytics.SUB_CATEGORY_OTP, CardAnalytics.EVENT_OTP_COPY_CLICKED);
            }
        } else if (IDENTIFIER_CALL.equalsIgnoreCase(identifier)) {
            startActivity(context, new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + action.getValue())));
        } else if (IDENTIFIER_PAY.equalsIgnoreCase(identifier)) {
            // data: amount, due date and, where the parser takes one, number; the app's bill payment takes them
            context.sendBroadcast(new Intent("com.evrevex.action.paypostpaid", null, context, NotificationsUtil.actionButtonListener.class)
                    .putExtra("com.evrevex.key.billamount", action.getValue()).putExtra("com.evrevex.key.billnumber", action.getData().size() > 2 ? action.getData().get(2) : ""));
        } else {
            openLink(context, actionParser);
        }
    }

    private static void openLink(Context context, ActionParser actionParser) {
        String appPackage = actionParser.getAppPackage();
        Intent intent = null;
        if (!TextUtils.isEmpty(appPackage) && isPackageInstalled(context, appPackage)) {
            if (!TextUtils.isEmpty(actionParser.getDeepUrl())) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionParser.getDeepUrl()));
                intent.setPackage(appPackage);
            } else {
                intent = context.getPackageManager().getLaunchIntentForPackage(appPackage);
            }
        } else if (!TextUtils.isEmpty(appPackage) && actionParser.isOpenInPlaystore()) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPlayStoreUrl(appPackage)));
        } else if (!TextUtils.isEmpty(actionParser.getDeepUrl())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionParser.getDeepUrl()));
        } else if (!TextUtils.isEmpty(actionParser.getBrowserUrl())) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(actionParser.getBrowserUrl()));
        }
        if (intent != null) {
            startActivity(context, intent);
        }
    }

    private static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static void startActivity(Context context, Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.log("no activity for " + intent);
        }
    }

    public static String getPlayStoreUrl(String packageName) {
        return "https://play.google.com/store/apps/details?id=" + packageName;
    }
}
