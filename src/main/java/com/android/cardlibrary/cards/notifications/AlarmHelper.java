/*
 * Schedules an exact wake-up alarm for the card the database reports as next, and stores that
 * card's id in private shared preferences so the following call can cancel it. setNextAlarm first
 * cancels the alarm for the stored id and then schedules the new one. Both steps build the same
 * kind of broadcast PendingIntent to CardAlarmReceiver, keyed by card id.
 */
package com.android.cardlibrary.cards.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.android.cardlibrary.cards.Logger;
import com.android.cardlibrary.cards.database.DatabaseHelper;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.android.cardlibrary.cards.receivers.CardAlarmReceiver;
import com.android.cardlibrary.cards.utils.FormatterUtil;

public class AlarmHelper {
    private Context context;
    private static final String ALARM_PREFS = "alarm_prefs";
    private static final String ALARM_CARD_ID = "alarm_card_id";

    public AlarmHelper(Context context) {
        this.context = context;
    }

    public void setNextAlarm() {
        // Cancel has to run first, while the preference still holds the previous card id.
        // setUpNewAlarm overwrites that id, which would leave the old alarm scheduled.
        cancelPreviousAlarm();
        setUpNewAlarm();
    }


    private void setUpNewAlarm() {
        Logger.log("setting new alarm");
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        BaseCardModel nextCard = databaseHelper.getNextAlarmCard();
        if (nextCard != null) {
            Intent intent = new Intent(context, CardAlarmReceiver.class);
            intent.putExtra("cardId", nextCard.getCardId());
            // The card id is the request code, so cancelPreviousAlarm can rebuild a matching
            // PendingIntent. Extras do not count in that match.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, nextCard.getCardId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            long time = databaseHelper.getCardEventTime(nextCard.getCardId());
            Logger.log("next set time :: " + FormatterUtil.getDateAndTime(time));
            AlarmManager AM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            AM.setExact(AlarmManager.RTC_WAKEUP, time, pendingIntent);
            // commit writes synchronously. If there is no next card, nothing is scheduled and the
            // stored id keeps its old value.
            context.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE).edit().putInt(ALARM_CARD_ID, nextCard.getCardId()).commit();
            Logger.log("alarm set for card id :: " + nextCard
                    .getCardId());
        }
    }

    private void cancelPreviousAlarm() {
        Logger.log("cancelling previous alarm");
        int cardId = context.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE).getInt(ALARM_CARD_ID, -1);
        // The default of -1 means no alarm was recorded. Ids of zero or below are skipped the same
        // way.
        if (cardId > 0) {
            Intent intent = new Intent(context, CardAlarmReceiver.class);
            intent.putExtra("cardId", cardId);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, cardId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager AM = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            AM.cancel(pendingIntent);
            Logger.log("cancelled alarm for card id :: " + cardId);
        }
    }

    /**
     * Returns -1 if no alarm has ever been recorded.
     */
    public int getCardIdForAlarmSet() {
        return context.getSharedPreferences(ALARM_PREFS, Context.MODE_PRIVATE).getInt(ALARM_CARD_ID, -1);

    }


    /**
     * Creates a new helper on each call. The helper holds only the context, so all alarm state
     * lives in preferences.
     */
    public static AlarmHelper with(Context context) {
        return new AlarmHelper(context);
    }
}
