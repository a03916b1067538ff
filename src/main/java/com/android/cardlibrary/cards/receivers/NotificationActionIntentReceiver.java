package com.android.cardlibrary.cards.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.cardlibrary.cards.ActionHelper;
import com.android.cardlibrary.cards.models.BaseCardModel;

import java.util.ArrayList;

/**
 * Handles actions on notification ( taps, clicks etc. )
 *
 */
public class NotificationActionIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null != intent && intent.getAction()!=null) {
            String action = intent.getAction();
            BaseCardModel.Action cardAction = intent.getExtras().getParcelable( "card_action");
                //for the delete message action pass thread id, value and sms id as data
                if(cardAction.getActionParser().getIdentifier().equalsIgnoreCase("DME")){
                    //add the smsId and thread Id to the data.
                    ArrayList<String> value = new ArrayList<>();
                    value.add(String.valueOf(cardAction.getMessageThreadId()));
                    value.add(cardAction.getValue());
                    value.add(cardAction.getSmsId());
                    cardAction.setData(value);
                }

                if (action.equalsIgnoreCase("card_action_intent")){
                    ActionHelper.performAction(context, cardAction);
                }

            // close the status bar here
            Intent closeSystem = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
            context.sendBroadcast(closeSystem);
        }
    }
}
