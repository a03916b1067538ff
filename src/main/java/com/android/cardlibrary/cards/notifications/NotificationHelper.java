/*
 * Builds and posts a custom notification for one card, and removes it again by card id.
 * generateNotification fills a collapsed view with the brand icon, the small header, a trimmed
 * second small-header line and the current time. It fills an expanded view, chosen by the card's
 * layout id, with the header, sub-header, action buttons and body texts. Each visible action
 * becomes a broadcast PendingIntent with action NOTIF_INTENT_ACTION that carries the action and
 * its data. Tapping the card either broadcasts a synthetic "DME" action, when running under
 * REOS_APP_PACKAGE_NAME, or opens a web address for that package. The card id is also the
 * notification id, and dismissNotification cancels by that id.
 */
package com.android.cardlibrary.cards.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableStringBuilder;
import android.widget.RemoteViews;

import com.android.cardlibrary.CardLibResources.ColorResources;
import com.android.cardlibrary.CardLibResources.DrawableResources;
import com.android.cardlibrary.CardLibResources.IdResources;
import com.android.cardlibrary.cards.ActionHelper;
import com.android.cardlibrary.cards.CardJsonUtil;
import com.android.cardlibrary.cards.CardLib;
import com.android.cardlibrary.cards.Logger;
import com.android.cardlibrary.cards.models.ActionParser;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.android.cardlibrary.cards.utils.FormatterUtil;
import com.android.cardlibrary.cards.utils.UIHelper;
import com.android.cardlibrary.cards.utils.Utils;

import java.util.ArrayList;

public class NotificationHelper {

    public static final String REOS_APP_PACKAGE_NAME = CardLib.REOS_APP_PACKAGE_NAME;
    /**
     * These are the intent action and extra keys for the action broadcasts. NOTIF_CARD_ACTION_DATA
     * carries the data list and NOTIF_CARD_ACTION carries the parcelled Action, so receivers must
     * use the same keys.
     */
    public static final String NOTIF_INTENT_ACTION = "card_action_intent";
    public static final String NOTIF_CARD_ACTION_DATA = "card_action_data";
    public static final String NOTIF_CARD_ACTION = "card_action";
    public static final String NOTIF_CONTENT_INTENT = "card_content_intent";
    public static final String NOTIF_CARD_SENDER = "card_sender";
    public static final String NOTIF_CARD_THREAD_ID = "card_thread_id";

    public static void generateNotification(Context context, BaseCardModel card) {
        // The whole build runs inside one try. Any exception, such as a missing list entry or an
        // unknown brand, is printed and no notification is posted.
        try {
            // Zero means no icon was configured. The default is written back to the shared static,
            // so later calls use it as well.
            if (CardLib.notificationIconResource == 0) {
                CardLib.notificationIconResource = ColorResources.ic_notification_white_small_png;
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(CardLib.notificationIconResource)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVibrate(new long[]{500, 500, 500})
                    .setSound(Uri.parse(Utils.getNotificationSoundUri()));

            SpannableStringBuilder formattedHeader = FormatterUtil.applyFormat(Utils.getFormattedHeader(card.getHeaderText().get(0)));
            formattedHeader.clearSpans();
            SpannableStringBuilder firstBody = FormatterUtil.applyFormat(card.getBodyText().get(0));
            firstBody.clearSpans();
            // The card needs at least two small-header entries; the second one becomes the
            // collapsed body text.
            StringBuilder smallBody = card.getSmallHeaderText().get(1);
            // For the one brand whose name matches this string (case ignored), the small body is
            // cut. The cut runs from just after the last underscore, ignoring the final character,
            // up to the last five characters. For "ab_cdefghij" (length 11) the underscore is at
            // index 2, so indices 3 to 5 are removed, giving "ab_fghij". If the start lies past
            // length minus five, delete throws. A brand id missing from brandInfoMap also throws.
            // In both cases the outer catch drops the notification.
            if (CardJsonUtil.brandInfoMap.get(card.getBrandId()).getName().equalsIgnoreCase("OLA")) {
                smallBody = smallBody.delete(smallBody.substring(0, smallBody.length() - 1).lastIndexOf("_") + 1, smallBody.length() - 5);
            }
            Logger.log(smallBody.toString());
            RemoteViews smallNotif = new RemoteViews(context.getPackageName(), IdResources.layout_card_notif_small);
            // Icon loading has its own try, so a missing brand icon only leaves the image empty
            // and the notification is still posted.
            try {
                Drawable drawable = UIHelper.getBrandIconDrawable(context, String.valueOf(card.getBrandId()));
                smallNotif.setImageViewBitmap(DrawableResources.brand_icon_view_small, UIHelper.drawableToBitmap(drawable));
            } catch (Exception e) {
                e.printStackTrace();
            }
            smallNotif.setTextViewText(DrawableResources.card_header_text_view_small, FormatterUtil.applyFormat(Utils.getFormattedHeader(card.getSmallHeaderText().get(0))));
            smallNotif.setTextViewText(DrawableResources.card_body_text_small, FormatterUtil.applyFormat(smallBody));
            // The timestamp is the moment the notification is built, not a time taken from the
            // card.
            smallNotif.setTextViewText(DrawableResources.card_timestamp_small, FormatterUtil.getTime(System.currentTimeMillis()));
            // setInt calls setBackgroundColor on the remote view, which tints the header with the
            // brand theme color.
            smallNotif.setInt(DrawableResources.card_header_container_small, "setBackgroundColor", card.getBrandThemeColor());

            RemoteViews largeNotif = null;
            // Layout id 2 gets the horizontal layout. Ids 1, 3, 4 and any other value use the
            // standard card layout, although the body loop below still treats 2 and 4 differently.
            switch (card.getLayoutXmlId()) {
                case 2:
                    largeNotif = new RemoteViews(context.getPackageName(), IdResources.layout_notif_hori_extra);
                    break;
                case 3:
                    largeNotif = new RemoteViews(context.getPackageName(), IdResources.layout_card_notification);
                    break;
                case 1:
                default:
                    largeNotif = new RemoteViews(context.getPackageName(), IdResources.layout_card_notification);
                    break;
            }
            try {
                Drawable drawable = UIHelper.getBrandIconDrawable(context, String.valueOf(card.getBrandId()));
                largeNotif.setImageViewBitmap(DrawableResources.brand_icon_view, UIHelper.drawableToBitmap(drawable));
            } catch (Exception e) {
                e.printStackTrace();
            }
            largeNotif.setTextViewText(DrawableResources.card_header_text_view, FormatterUtil.applyFormat(Utils.getFormattedHeader(card.getHeaderText().get(0))));
            // The sub-header is set only when there are exactly two header entries.
            if (card.getHeaderText().size() == 2) {
                largeNotif.setTextViewText(DrawableResources.card_sub_header_text_view, FormatterUtil.applyFormat(card.getHeaderText().get(1)));
            }
            largeNotif.setInt(DrawableResources.card_header_container, "setBackgroundColor", card.getBrandThemeColor());

            for (BaseCardModel.Action action : card.getActions()) {
                RemoteViews actionView = null;
                // Inside the REOS package every action is shown. Elsewhere only actions whose
                // parser marks them visible are shown, and the rest are skipped.
                if (context.getPackageName().equalsIgnoreCase(REOS_APP_PACKAGE_NAME) || action.getActionParser().getIsVisible()) {
                    actionView = new RemoteViews(context.getPackageName(), IdResources.layout_action_holder);
                    actionView.setTextViewText(DrawableResources.card_action_text, action.getAction());
                    try {
                        Drawable drawable = UIHelper.getActionIconDrawable(context, String.valueOf(action.getActionId()));
                        actionView.setImageViewBitmap(DrawableResources.card_action_icon, UIHelper.drawableToBitmap(drawable));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    continue;
                }
                Intent intent = new Intent(NOTIF_INTENT_ACTION);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(NOTIF_CARD_ACTION_DATA, action.getData());
                bundle.putParcelable(NOTIF_CARD_ACTION, action);
                intent.putExtras(bundle);
                // The request code is the card id times ten plus the action's position: card 7,
                // action 2 gives 72. Separate codes stop FLAG_CANCEL_CURRENT on one button from
                // replacing another button's intent. This stays unique while a card has at most
                // ten actions, since card 7, action 12 gives 82, the same as card 8, action 2.
                int actionRequestCode = (card.getCardId() * 10) + card.getActions().indexOf(action);
                PendingIntent actionIntent = PendingIntent.getBroadcast(context, actionRequestCode, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                // Only the action's icon responds to clicks, not its text.
                actionView.setOnClickPendingIntent(DrawableResources.card_action_icon, actionIntent);
                largeNotif.addView(DrawableResources.card_action_container, actionView);
            }
            // All body texts are formatted first so the layouts below can pick them by position.
            ArrayList<SpannableStringBuilder> bodyTexts = new ArrayList<>();
            for (StringBuilder str : card.getBodyText()) {
                bodyTexts.add(FormatterUtil.applyFormat(str));
            }
            for (SpannableStringBuilder string : bodyTexts) {
                RemoteViews bodyText = null;
                // A single body text always gets the centered view, whatever the layout id.
                if (bodyTexts.size() == 1) {
                    bodyText = new RemoteViews(context.getPackageName(), IdResources.notif_textview_center);
                    bodyText.setTextViewText(DrawableResources.card_body_text, string);
                    largeNotif.addView(DrawableResources.card_body_container, bodyText);
                } else {
                    switch (card.getLayoutXmlId()) {
                        case 2:
                            // The first body text uses the extra_1 view and every later one uses
                            // extra_2.
                            if (bodyTexts.indexOf(string) == 0) {
                                bodyText = new RemoteViews(context.getPackageName(), IdResources.notif_textview_hori_extra_1);

                            } else {
                                bodyText = new RemoteViews(context.getPackageName(), IdResources.notif_textview_hori_extra_2);
                            }
                            bodyText.setTextViewText(DrawableResources.card_body_text, string);
                            largeNotif.addView(DrawableResources.card_body_container, bodyText);
                            break;
                        case 4:
                            // The grid is built once, on the first element, which is compared by
                            // reference. Every later iteration breaks out immediately.
                            if (string != bodyTexts.get(0)) {
                                break;
                            }
                            // Builds two rows of two cells: row one shows body texts 0 and 1, row
                            // two shows text 2 and text 3 if present. A fifth or later text is not
                            // shown. With only two texts, get(2) throws and the outer catch drops
                            // the notification.
                            RemoteViews tabularMain1 = new RemoteViews(context.getPackageName(), IdResources.notif_text_view_ellipsize);
                            RemoteViews tabularMain2 = new RemoteViews(context.getPackageName(), IdResources.notif_text_view_ellipsize);
                            RemoteViews tabularText1 = new RemoteViews(context.getPackageName(), IdResources.notif_textview_wrap);
                            RemoteViews tabularText2 = new RemoteViews(context.getPackageName(), IdResources.notif_textview_wrap);
                            tabularMain1.addView(DrawableResources.card_tabular_container, tabularText1);
                            tabularMain1.addView(DrawableResources.card_tabular_container, tabularText2);
                            RemoteViews tabularText3 = new RemoteViews(context.getPackageName(), IdResources.notif_textview_wrap);
                            RemoteViews tabularText4 = new RemoteViews(context.getPackageName(), IdResources.notif_textview_wrap);
                            tabularMain2.addView(DrawableResources.card_tabular_container, tabularText3);
                            tabularMain2.addView(DrawableResources.card_tabular_container, tabularText4);
                            tabularText1.setTextViewText(DrawableResources.card_body_text, bodyTexts.get(0));
                            tabularText2.setTextViewText(DrawableResources.card_body_text, bodyTexts.get(1));
                            tabularText3.setTextViewText(DrawableResources.card_body_text, bodyTexts.get(2));
                            if (bodyTexts.size() == 4) {
                                tabularText4.setTextViewText(DrawableResources.card_body_text, bodyTexts.get(3));
                            }
                            largeNotif.addView(DrawableResources.card_body_container, tabularMain1);
                            largeNotif.addView(DrawableResources.card_body_container, tabularMain2);
                            break;
                        case 1:
                        default:
                            // For layout 1, 3 and other ids, each body text is stacked in its own
                            // wrapping view.
                            bodyText = new RemoteViews(context.getPackageName(), IdResources.notif_textview_wrap);
                            bodyText.setTextViewText(DrawableResources.card_body_text, string);
                            largeNotif.addView(DrawableResources.card_body_container, bodyText);
                            break;
                    }

                }


            }
            //apply the extended layout
            builder.setCustomBigContentView(largeNotif);
            builder.setCustomContentView(smallNotif);
            PendingIntent pendingIntent = null;
            // Inside the REOS package, the thread id, sender address and sms id, in that order, go
            // both into the data list and into a synthetic Action with type and identifier "DME".
            // They are sent with the same extra keys the action buttons use.
            if (context.getPackageName().equalsIgnoreCase(REOS_APP_PACKAGE_NAME)) {
                ArrayList<String> threadData = new ArrayList<>();
                threadData.add(String.valueOf(card.getMessageThreadId()));
                threadData.add(card.getSenderAddress());
                threadData.add(card.getSmsId());
                ActionParser actionParser = new ActionParser();
                actionParser.setIdentifier("DME");
                BaseCardModel.Action action = new BaseCardModel.Action();
                action.setType("DME");
                action.setData(threadData);
                action.setBrandId(card.getBrandId());
                action.setValue(card.getSenderAddress());
                action.setSmsId(card.getSmsId());
                action.setMessageThreadId(card.getMessageThreadId());
                action.setActionParser(actionParser);

                Intent SMSIntent = new Intent(NOTIF_INTENT_ACTION);
                Bundle bundle = new Bundle();
                bundle.putStringArrayList(NOTIF_CARD_ACTION_DATA, threadData);
                bundle.putParcelable(NOTIF_CARD_ACTION, action);
                SMSIntent.putExtras(bundle);
                // The request code here is the plain card id. FLAG_CANCEL_CURRENT replaces any
                // earlier content intent for the same card.
                pendingIntent = PendingIntent.getBroadcast(context, card.getCardId(), SMSIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                largeNotif.setOnClickPendingIntent(DrawableResources.card_body_info_container, pendingIntent);
            } else {
                // Outside that package, a tap starts an ACTION_VIEW activity on the address
                // ActionHelper.getPlayStoreUrl builds for the REOS package.
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ActionHelper.getPlayStoreUrl(REOS_APP_PACKAGE_NAME)));
                pendingIntent = PendingIntent.getActivity(context, card.getCardId(), webIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                largeNotif.setOnClickPendingIntent(DrawableResources.card_body_info_container, pendingIntent);
            }

            // The same PendingIntent handles both the body container click and the notification's
            // own content tap.
            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Because the notification id is the card id, a second call for the same card replaces
            // the notification already shown, and dismissNotification can remove it.
            notificationManager.notify(card.getCardId(), notification);
            Logger.log(" generating notification card id " + card.getCardId());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels the notification generateNotification posted for this card id. If nothing is shown
     * under that id, the call has no effect.
     */
    public static void dismissNotification(Context context, int cardId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(cardId);
        Logger.log("dismiss notification card id " + cardId);
    }
}
