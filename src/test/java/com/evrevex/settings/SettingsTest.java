package com.evrevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.evrevex.common.utils.Prefs;
import com.evrevex.host.Host;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // settings opened from the home menu keep the notification, vibration, delivery-report and font choices
    @Test
    public void toggledSettingsAreKept() throws Exception {
        Host.setUpDevice();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();
        shadowOf(home).clickMenuItem(R.id.action_settings);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), open.getComponent().getClassName());

        ActivityController<SettingActivity> first = Robolectric.buildActivity(SettingActivity.class, open).setup();
        ((SwitchCompat) first.get().findViewById(R.id.notificationToggle)).setChecked(false);
        ((SwitchCompat) first.get().findViewById(R.id.vibrationToggle)).setChecked(false);
        ((SwitchCompat) first.get().findViewById(R.id.messageDeliveryToggle)).setChecked(true);
        first.get().findViewById(R.id.font_size_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.largeLinearLayout).performClick();
        first.pause().stop().destroy();
        Host.settle();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.notificationToggle)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.vibrationToggle)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.messageDeliveryToggle)).isChecked());
        assertFalse(AppSettings.getInstance().isNotificationEnabled());
        assertTrue(AppSettings.getInstance().isDeliveryReportEnabled());
        assertEquals(FontStyle.Large.getTitle(), Prefs.getString("com.evrevex.fontsizechange", null));
    }
}
