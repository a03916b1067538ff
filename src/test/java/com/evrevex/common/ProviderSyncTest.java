package com.evrevex.common;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderSyncTest {

    // the app is not the default SMS app: the default app writes a new SMS into the provider, and it shows up
    @Test
    public void smsWrittenByAnotherAppShowsUp() throws Exception {
        Host.setUpDevice();
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", System.currentTimeMillis() - 3600000, 1, true);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();
        assertEquals(0, notificationTab(home));

        HostSmsProvider.addSms("VM-HDFCBK", "Your a/c XX1234 is debited with Rs 500.00", System.currentTimeMillis(), 1, false);
        Host.settle();
        assertEquals(1, notificationTab(home));

        // a new SMS of a listed thread: its row shows it
        HostSmsProvider.addSms("+919876543210", "Boarding now, see you soon", System.currentTimeMillis(), 1, false);
        Host.settle();
        RecyclerView main = (RecyclerView) ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter()).getItem(0).getView();
        main.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        main.layout(0, 0, 480, 800);
        assertEquals("Boarding now, see you soon", ((TextView) main.getChildAt(0).findViewById(R.id.contactMsgTextView)).getText().toString());
    }

    private static int notificationTab(HomeScreenActivity home) {
        return ((RecyclerView) ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter()).getItem(1).getView()).getAdapter().getItemCount();
    }
}
