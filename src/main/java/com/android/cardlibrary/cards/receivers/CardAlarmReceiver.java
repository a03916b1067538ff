/*
 * Handles the alarm broadcast for one card. It reads the card id from the intent, then loads both
 * the card model and its database row. Depending on the stored event state, it either dismisses
 * the card's notification or posts it. It then moves the row along a small state cycle driven by
 * the "later" timestamp, telling view listeners about each change. Finally it asks AlarmHelper to
 * arm the next alarm.
 */
package com.android.cardlibrary.cards.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.cardlibrary.cards.CardLib;
import com.android.cardlibrary.cards.Logger;
import com.android.cardlibrary.cards.database.DatabaseHelper;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.android.cardlibrary.cards.notifications.AlarmHelper;
import com.android.cardlibrary.cards.notifications.NotificationHelper;

/**
 * It notifies user on card expiry and sets up another alarm for later timestamp
 *
 */
public class CardAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent) {
            // A missing extra gives -1, and the lookups below still run with that id.
            int cardId = intent.getIntExtra("cardId", -1);
            Logger.log(" alarm received for card id :: " + cardId);
            Cursor cardRowCursor = null;
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
            // The model is loaded before the row is changed or removed. It supplies the TTR offset
            // and is passed to listeners even after the row is deleted.
            BaseCardModel baseCardModel = databaseHelper.getCard(cardId);
            cardRowCursor = databaseHelper.getCardRowCursor(cardId);
            if (cardRowCursor != null) {
                try {
                    // The cursor is read without being moved first. This relies on
                    // getCardRowCursor returning a cursor already positioned on the card's row.
                    int cardEventState = cardRowCursor.getInt(cardRowCursor
                            .getColumnIndex("card_event_state"));
                    Logger.log(" card event state " + cardEventState);

                    // State 0 dismisses the notification. Any other state posts it, but only when
                    // notifications are enabled in CardLib.
                    if (cardEventState == 0) {
                        // dismiss the notification
                        NotificationHelper.dismissNotification(context, cardId);
                    } else {

                        if (CardLib.isNotifEnabled(context)) {
                            // generate notification
                            NotificationHelper.generateNotification(context,
                                    databaseHelper.getCard(cardId));
                        }
                    }

                    String timestampLater = cardRowCursor
                            .getString(cardRowCursor.getColumnIndex("card_event_later_timestamp"));

                    // A null or non-numeric value throws NumberFormatException here. The finally
                    // block still closes the cursor, but the next alarm below is not set.
                    long longTimestampLater = Long.parseLong(timestampLater);
                    Logger.log(" card event later timestamp  " + longTimestampLater);
                    // Worked example with a positive later timestamp. In state 0 with later 5000,
                    // the event timestamp becomes 5000 and the state becomes 1. In any other state
                    // with later 5000 and a TTR offset of 600, the timestamp becomes 5600, later
                    // becomes -1 and the state becomes 0. When the row is next handled in state 0
                    // with later -1, the branch below removes it.
                    if (longTimestampLater > 0) {
                        if (cardEventState == 0) {

                            // update timestamp element
                            databaseHelper.updateCard(cardId,
                                    new String[] { "card_event_timestamp",
                                            "card_event_state" },
                                    new String[] { String.valueOf(longTimestampLater),
                                            "1" });

                            //update all view listeners
                            CardLib.updateListeners(baseCardModel, false);
                        } else {
                            // mark it removal
                            databaseHelper.updateCard(cardId,
                                    new String[] { "card_event_timestamp",
                                            "card_event_later_timestamp",
                                            "card_event_state" },
                                    new String[] {
                                            String.valueOf(longTimestampLater + baseCardModel.getTtrOffsetTime()),
                                            "-1", "0" });

                            //update all view listeners
                            CardLib.updateListeners(baseCardModel, true);
                        }
                    }
                    // A later timestamp of exactly 0 matches neither branch. A negative one with a
                    // nonzero state also leaves the row unchanged.
                    if (longTimestampLater < 0) {
                        if (cardEventState == 0) {
                            // we don't have any last timestamp to consider .. simply remove it
                            databaseHelper.removeCard(cardId);
                            // Listeners get the model that was loaded before the row was removed.
                            CardLib.updateListeners(baseCardModel, false);
                            Logger.log(" removing card with id  :: " + cardId);
                        }
                    }
                } finally {
                    if (null != cardRowCursor) {
                        cardRowCursor.close();
                    }
                }
                // set up another alarm
                AlarmHelper.with(context).setNextAlarm();
            } else if (null != cardRowCursor) {
                cardRowCursor.close();
            }
        }
    }
}
