package com.evrevex.ui.homescreen;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImportProgressTest {

    private static HomeScreenActivity home;

    // the device's SMS provider, slow to close the import's cursor: home has counted the imported SMS before the import ends
    public static class SlowProvider extends HostSmsProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            return projection != null || !"date DESC".equals(sortOrder) ? cursor : new CursorWrapper(cursor) {
                @Override
                public void close() {
                    View badge = home.tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tabBadge);
                    for (long end = System.currentTimeMillis() + 10000; badge.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end; ) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                    super.close();
                }
            };
        }
    }

    // a first start whose import ends after home's last count: the import's progress bar goes
    @Test
    public void progressGoesWhenTheImportEndsAfterTheCount() throws Exception {
        Host.setUpDevice();
        Robolectric.setupContentProvider(SlowProvider.class, "sms");
        HostSmsProvider.addSms("+919876543210", "Are we still meeting at six?", System.currentTimeMillis(), 1, false);
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.syncProgressBar.getVisibility());
        Host.runStartedServices();
        assertEquals("1", ((TextView) home.tabLayout.getTabAt(0).getCustomView().findViewById(R.id.tabBadge)).getText().toString());
        assertEquals(View.GONE, home.syncProgressBar.getVisibility());
    }
}
