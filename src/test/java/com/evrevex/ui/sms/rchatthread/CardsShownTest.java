package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.cardlibrary.cards.CardLib;
import com.evrevex.Global;
import com.evrevex.host.Host;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardsShownTest {

    // a card made from an SMS shows on the home screen and in its thread; a long press in the thread dismisses it and its notification
    @Test
    public void cardShownOnHomeAndInItsThreadAndDismissed() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        Global app = Global.getInstance();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.deliverSms("+919812345678", "Your OTP is 482913 for login. Do not share it.");
        Host.await(() -> CardLib.getCards(app).size() == 1 && shadowOf(notifications).getNotification(CardLib.getCards(app).get(0).getCardId()) != null);
        int cardId = CardLib.getCards(app).get(0).getCardId();

        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.await(() -> ((ViewGroup) home.findViewById(R.id.cardContainer)).getChildCount() == 1);
        assertEquals("482913", ((TextView) home.findViewById(R.id.cardContainer).findViewById(R.id.card_body_text)).getText().toString());

        RChatThreadActivity thread = ThreadScreenTest.openFromHome();
        ViewGroup threadCards = (ViewGroup) thread.findViewById(R.id.cardContainer);
        assertEquals(1, threadCards.getChildCount());
        threadCards.getChildAt(0).performLongClick();
        Host.settle();
        assertTrue(CardLib.getCards(app).isEmpty());
        assertNull(shadowOf(notifications).getNotification(cardId));
        assertEquals(0, threadCards.getChildCount());
    }
}
