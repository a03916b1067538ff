package com.evrevex.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrevex.host.Host;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ThemeColourTest {

    // the theme dialog offers the palette; the picked colour is reported (the code only logs it) and the dialog closes
    @Test
    public void pickedThemeColourIsReported() throws Exception {
        Host.setUpDevice();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.theme_change_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView palette = (RecyclerView) dialog.findViewById(R.id.color_palette);
        palette.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        palette.layout(0, 0, 480, 800);
        int colour = settings.getResources().obtainTypedArray(R.array.default_colors).getColor(2, 0);

        palette.getChildAt(2).findViewById(R.id.color_swatch).performClick();
        dialog.findViewById(R.id.positive).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(String.valueOf(colour), ShadowLog.getLogsForTag("position").get(0).msg);
    }
}
