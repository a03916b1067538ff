package com.evrevex.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evrevex.common.utils.Prefs;
import com.evrevex.host.Host;
import com.evrevex.osp.message.R;
import com.evrevex.ui.view.customview.NumberPicker;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {

    // a language picked from settings is kept, applied, and settings starts again in it
    @Test
    public void pickedLanguageIsKeptAndSettingsRestarts() throws Exception {
        Host.setUpDevice();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.language_layout).performClick();
        Intent open = shadowOf(settings).getNextStartedActivity();
        LanguagePickingActivity picker = Robolectric.buildActivity(LanguagePickingActivity.class, open).setup().get();

        ((NumberPicker) picker.findViewById(R.id.np)).setValue(6); // French
        picker.findViewById(R.id.continueLinearLayout).performClick();
        Host.settle();

        assertEquals(picker.getString(R.string.french), Prefs.getString("com.evrevex.languagechange", null));
        assertEquals("fr", picker.getResources().getConfiguration().locale.getLanguage());
        assertEquals(SettingActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
    }
}
