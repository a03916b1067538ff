package com.android.cardlibrary.cards;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.cardlibrary.cards.database.DatabaseHelper;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.evrevex.Global;
import com.evrevex.host.Host;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OtpCardTest {

    // an incoming OTP SMS becomes a card whose notification copies the code, and whose body opens the sender's thread with its messages
    @Test
    public void otpSmsBecomesACardNotificationThatCopiesTheCode() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        Global app = Global.getInstance();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.deliverSms("VM-HDFCBK", "123456 is your OTP for login. Do not share it.");
        Host.await(() -> DatabaseHelper.getInstance(app).getCards().size() == 1
                && shadowOf(notifications).getNotification(DatabaseHelper.getInstance(app).getCards().get(0).getCardId()) != null);
        BaseCardModel card = DatabaseHelper.getInstance(app).getCards().get(0);
        assertEquals("VM-HDFCBK", card.getSenderAddress());
        Notification notification = shadowOf(notifications).getNotification(card.getCardId());
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        View big = notification.bigContentView.apply(app, new FrameLayout(app));
        assertEquals("123456", ((TextView) big.findViewById(R.id.card_body_text)).getText().toString());
        big.findViewById(R.id.card_action_icon).performClick();
        Host.settle();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("123456", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Robolectric.buildActivity(HomeScreenActivity.class).setup();
        notification.contentIntent.send();
        Host.settle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(RChatThreadActivity.class.getName(), open.getComponent().getClassName());
        RecyclerView thread = (RecyclerView) Robolectric.buildActivity(RChatThreadActivity.class, open).setup().get().findViewById(R.id.chatThreadRecyclerView);
        Host.await(() -> thread.getAdapter().getItemCount() == 1);
        thread.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        thread.layout(0, 0, 480, 800);
        assertEquals("123456 is your OTP for login. Do not share it.", ((TextView) thread.getChildAt(0).findViewById(R.id.item_chat_text_content)).getText().toString());
    }
}
