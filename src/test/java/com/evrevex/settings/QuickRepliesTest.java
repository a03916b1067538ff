package com.evrevex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.evrevex.CustomizeQuickReplyActivity;
import com.evrevex.Global;
import com.evrevex.host.Host;
import com.evrevex.notification.quickreply.PopUpReplyActivity;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class QuickRepliesTest {

    // quick replies added, edited and removed in settings are the ones the quick-reply popup offers
    @Test
    public void editedQuickRepliesAreOfferedInThePopup() throws Exception {
        Host.setUpDevice();
        Context app = Global.getInstance();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.customize_quick_reply_options).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        CustomizeQuickReplyActivity replies = Robolectric.buildActivity(CustomizeQuickReplyActivity.class, open).setup().get();
        ListView list = (ListView) replies.findViewById(R.id.quick_reply_list);
        int before = list.getAdapter().getCount();

        replies.findViewById(R.id.add_quick_reply).performClick();
        answer(DialogInterface.BUTTON_POSITIVE, "Driving, will call back");
        list.performItemClick(null, 0, 0);
        answer(DialogInterface.BUTTON_POSITIVE, "In a meeting");
        list.performItemClick(null, 1, 1);
        answer(DialogInterface.BUTTON_NEUTRAL, null);

        ShadowTelephony.ShadowSms.setDefaultSmsPackage(app.getPackageName());
        Host.deliverSms("+919812345678", "Dinner at eight tonight");
        Intent reply = null;
        for (Notification posted : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (posted.actions != null) {
                reply = new Intent(shadowOf(posted.actions[0].actionIntent).getSavedIntent());
            }
        }
        reply.setClass(app, PopUpReplyActivity.class).setAction(Intent.ACTION_MAIN);
        PopUpReplyActivity popup = Robolectric.buildActivity(PopUpReplyActivity.class, reply).setup().get();
        popup.findViewById(R.id.quick_reply_iv).performClick();
        ListView offered = (ListView) popup.findViewById(R.id.popup_quick_reply_list);

        assertEquals(before, offered.getAdapter().getCount());
        assertEquals("In a meeting", offered.getAdapter().getItem(0));
        assertEquals("Driving, will call back", offered.getAdapter().getItem(before - 1));
    }

    private static void answer(int button, String text) throws Exception {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            findEdit(dialog.getWindow().getDecorView()).setText(text);
        }
        dialog.getButton(button).performClick();
        Host.settle();
    }

    private static EditText findEdit(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
