package com.evrevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import com.evrevex.host.Host;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    // settings opened from the home menu keep the notification, vibration and delivery-report choices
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
        first.pause().stop().destroy();
        Host.settle();

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class, open).setup().get();
        assertFalse(((SwitchCompat) again.findViewById(R.id.notificationToggle)).isChecked());
        assertFalse(((SwitchCompat) again.findViewById(R.id.vibrationToggle)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.messageDeliveryToggle)).isChecked());
        assertFalse(AppSettings.getInstance().isNotificationEnabled());
        assertTrue(AppSettings.getInstance().isDeliveryReportEnabled());
    }
}
