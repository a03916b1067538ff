/*
 * Turns an incoming SMS into a stored card: processMessage picks a regex parser for the message,
 * builds a BaseCardModel from the first matching filter, saves it through DatabaseHelper, and then
 * tells listeners, notifications, alarms and analytics about it. All of this runs on a new
 * background thread, so the caller returns at once. Parsers and brand details are looked up in the
 * static maps of CardJsonUtil. Whether or not a card is made, the parent app gets the intent back
 * through CardLib.notifyParentAppToHandleNotification, with the last flag set to false only when a
 * card was stored.
 */
package com.android.cardlibrary.cards;

import android.content.Context;
import android.content.Intent;

import com.android.cardlibrary.cards.analytics.CardAnalytics;
import com.android.cardlibrary.cards.database.DatabaseHelper;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.android.cardlibrary.cards.models.Parser;
import com.android.cardlibrary.cards.notifications.AlarmHelper;
import com.android.cardlibrary.cards.notifications.NotificationHelper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class for processing sms through regex.
 * It also saves the card in db after processing.
 * */

public class SmsProcessor {
    /**
     * Alternation of phrases that isMessageOtp matches case-insensitively anywhere in the body,
     * even inside longer words. The field is public and not final, and it is compiled again on
     * every call, so a reassignment takes effect at once.
     */
    public static String OTP_CODES= "verification code|verify code|login code|booking code|otp|authentication key|enter code|authentication code|one time password|confirmation code|dynamic access code|enter key|confirmation key|secret code|secret key|confirmation pin|access pin|secret pin|verification pin|login pin|authentication pin|booking pin|password|one ?time password|whatsapp code|Dynamic Access Code";

    /**
     * Initialises all the json
     * @param context application context
     */
    public static void initJsons(Context context) {
        // Delegates to CardJsonUtil, whose senderParserMap and brandInfoMap are read later by
        // processMessage and parseMessageThroughRegex.
        CardJsonUtil.initJsons(context);
    }

    /**
     * Processes the message body from the sms received.
     * @param context application context
     * @param senderAddress senderAddress
     * @param messageBody messageBody
     * @param messageSmsId sms id of the message
     * @param scheduleNotification true if intended to show scheduleNotification
     * @param intent intent
     */
    public static void processMessage(final Context context, final String senderAddress, final String messageBody, final long threadId, final Intent intent,
            final boolean scheduleNotification,
            final String messageSmsId) {

        // Regex matching, database writes and notifications all run on this thread, never on the
        // caller's.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sender = senderAddress;
                // Keeps the part after the first dash as the parser key, so "XY-SHOPCO" gives
                // "SHOPCO"; with more dashes only the second segment is kept, and with none the
                // whole address is used.
                String[] array = sender.split("-");
                if (array.length == 1) {
                    sender = array[0];
                } else {
                    sender = array[1];
                }

                BaseCardModel model = null;
                try {

                    // The OTP test runs first, so a body that also mentions a missed call is
                    // parsed as an OTP. That branch also gets the rewritten body from
                    // refactorBodyForOtp.
                    if (isMessageOtp(messageBody)) {
                        model = parseMessageThroughRegex(context,
                                CardJsonUtil.senderParserMap.get("OTP"), refactorBodyForOtp(messageBody),
                                sender);
                    } else if (isMessageMissedCall(messageBody)) {

                        model = parseMessageThroughRegex(context,
                                CardJsonUtil.senderParserMap.get("MISSED_CALL"), messageBody, sender);
                    } else {
                        // Falls back to a parser keyed by the trimmed sender; if there is none,
                        // parseMessageThroughRegex returns null and the no-card branch runs.
                        model = parseMessageThroughRegex(context,
                                CardJsonUtil.senderParserMap.get(sender), messageBody, sender);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    CardLib.notifyParentAppToHandleNotification(intent, senderAddress, messageBody, true);
                    return;
                }
                if (model != null) {
                    Logger.log("card generated");
                    // The card keeps the full senderAddress, not the trimmed key used for parser
                    // lookup.
                    model.setMessageThreadId(threadId).setSmsId(messageSmsId).setSenderAddress(senderAddress).setValuesInActionItems();
                    Logger.log(model.toString());
                    DatabaseHelper.getInstance(context).addCard(model);
                    CardLib.updateListeners(model, true);

                    if (scheduleNotification) {
                        NotificationHelper.generateNotification(context, model);
                    }

                    AlarmHelper.with(context).setNextAlarm();
                    CardLib.notifyParentAppToHandleNotification(intent, senderAddress, messageBody, false);
                    // Analytics are posted last, after the card is stored, listeners are updated
                    // and the parent app is notified.
                    postCardEvent(model.getBrandId());
                } else {
                    Logger.log("no card generated");

                    CardLib.notifyParentAppToHandleNotification(intent, senderAddress, messageBody, true);

                }
            }
        }
        ).start();
    }


    /**
     * Maps the brand id to analytics constants and posts two events: the brand-specific one, then
     * the generic card-created one.
     */
    private static void postCardEvent(String brandId) {
        String subCategory = null;
        String category = null;
        String event = null;
        // The id is a numeric string; ids 1 to 4 all report as postpaid bill cards.
        switch (Integer.parseInt(brandId)) {
            case 1:
            case 2:
            case 3:
            case 4:
                category = CardAnalytics.CATEGORY_POSTPAID_BILL;
                subCategory = CardAnalytics.SUB_CATEGORY_POSTPAID_BILL;
                event = CardAnalytics.EVENT_POSTPAID_BILL_CARD_CREATED;
                break;
            case 5:
                category = CardAnalytics.CATEGORY_CAB_SERVICE;
                subCategory = CardAnalytics.SUB_CATEGORY_OLA;
                event = CardAnalytics.EVENT_OLA_CARD_CREATED;
                break;
            case 6:
                category = CardAnalytics.CATEGORY_ELECTRICITY_BILL;
                subCategory = CardAnalytics.SUB_CATEGORY_ELECTRICITY_BILL;
                event = CardAnalytics.EVENT_ELECTRICITY_BILL_CREATED;
                break;
            case 7:
                category = CardAnalytics.CATEGORY_OTP;
                subCategory = CardAnalytics.SUB_CATEGORY_OTP;
                event = CardAnalytics.EVENT_OTP_CARD_CREATED;
                break;
            case 8:
                category = CardAnalytics.CATEGORY_MISSED_CALL;
                subCategory = CardAnalytics.SUB_CATEGORY_MISSED_CALL;
                event = CardAnalytics.EVENT_MISSED_CALL_CARD_CREATED;
                break;
            case 9:
                category = CardAnalytics.CATEGORY_ENTERTAINMENT;
                subCategory = CardAnalytics.SUB_CATEGORY_ENTERTAINMENT;
                event = CardAnalytics.EVENT_BMS_CARD_CREATED;
                break;

            case 10:
                category = CardAnalytics.CATEGORY_IRCTC;
                subCategory = CardAnalytics.SUB_CATEGORY_IRCTC;
                event = CardAnalytics.EVENT_IRCTC_CARD_CREATED;
                break;
        }
        // Without a registered listener, nothing is posted.
        if (CardLib.eventsListener != null) {
            CardLib.eventsListener.postEvent(CardAnalytics.ANALYTICS_TYPE_FIREBASE_TYPE, category
                , subCategory, event);
            CardLib.eventsListener.postEvent(CardAnalytics.ANALYTICS_TYPE_FIREBASE_TYPE, CardAnalytics.CATEGORY_CARD, CardAnalytics.CATEGORY_CARD, CardAnalytics.EVENT_CARD_CREATED);
        }
    }


    /**
     * Matches the regex with messageBody and returns the matched values of defined outputs group
     * @param parser parser
     * @param messageBody messageBody
     * @param sender sender
     * @param context context
     * @return BaseCardModel
     */
    private static BaseCardModel parseMessageThroughRegex(Context context, Parser parser, String messageBody, String sender) {
        // A null parser, meaning no map entry for the key, gives null and therefore no card.
        if (parser != null) {
            List<Parser.FiltersBean> listRegex = parser.getFilters();
            // Filters are tried in list order, and the first one whose regex finds a match decides
            // the card.
            for (Parser.FiltersBean regexClass : listRegex) {
                Pattern pattern = Pattern.compile(regexClass.getRegex());
                // Matching is done on the body with line breaks removed, so a filter regex sees
                // the message as a single line.
                Matcher matcher = pattern.matcher(refactorBody(messageBody));

                if (matcher.find()) {
                    CardJsonParser parse = new CardJsonParser(regexClass,
                            matcher,
                            CardJsonUtil.brandInfoMap.get(parser.getBId()),
                            sender);

                    // The card id is the current maximum id plus one, read from the database just
                    // before the caller inserts the card.
                    return parse.getParsedDataModel(context).setCardId(DatabaseHelper.getInstance(context).getAvailableCardId());
                }
            }
        }
        return null;
    }

    /**
     * Replaces all new line feed and carriage return with empty string
     * @param body body of the sms
     * @return the parsed string
     */
    private static String refactorBody(String body) {
        // Removes line breaks without inserting spaces, so "Pay\nnow" becomes "Paynow".
        return body.replace("\n", "").replace("\r", "");
    }

    /**
     * Checks the message body against otp codes regex.
     * @param messageBody messageBody
     * @return true if messageBody has otp
     */
    public static boolean isMessageOtp(String messageBody) {
        Pattern p = Pattern.compile(OTP_CODES, Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(messageBody);
        return m.find();
    }

    private static String refactorBodyForOtp(String messageBody) {
        // Example: "Code: 12-34." is upper-cased, loses "-" to give "CODE: 1234.", and then every
        // remaining non-alphanumeric character becomes a space: "CODE  1234 ".
        String formattedMessageBody = new String(messageBody.toUpperCase());
        formattedMessageBody = formattedMessageBody.replaceAll("-|_","");
        formattedMessageBody=formattedMessageBody.replaceAll("[^a-zA-Z0-9]"," ");

       return formattedMessageBody;
    }

    public static  boolean isMessageMissedCall (String body)
    {
        // Both words must appear somewhere, in any case and in any order; "Missed: 1 call" returns
        // true.
        return (body.toLowerCase().contains("call") && body.toLowerCase().contains("missed"));
    }
}
