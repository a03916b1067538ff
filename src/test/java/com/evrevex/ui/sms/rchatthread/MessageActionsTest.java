package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.library.chathistory.database.MessageDao;
import com.evrevex.common.utils.Prefs;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephony;

@RunWith(RobolectricTestRunner.class)
public class MessageActionsTest {

    private RChatThreadActivity thread;

    // a long-pressed message is starred, copied, shared, forwarded, shown in its info, and deleted
    @Test
    public void selectedMessageIsStarredCopiedSharedForwardedShownAndDeleted() throws Exception {
        Host.setUpDevice();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", false);
        HostSmsProvider.addSms("+919876543210", "Meet me at gate 4", 1700000000000L, 1, false);
        thread = ThreadScreenTest.openFromHome();
        String id = thread.messages.get(0).getSmsId();

        act(R.id.action_star);
        assertTrue(MessageDao.isMessageFlagged(thread, id));

        act(R.id.action_copy);
        ClipboardManager clipboard = (ClipboardManager) thread.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Meet me at gate 4", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        act(R.id.action_share);
        Intent share = shadowOf(thread).getNextStartedActivity();
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Meet me at gate 4"));

        act(R.id.action_forward);
        Intent forward = shadowOf(thread).getNextStartedActivity();
        assertEquals("com.evrevex.forward.message", forward.getAction());

        act(R.id.action_info);
        assertNotNull(ShadowDialog.getLatestDialog());

        act(R.id.action_delete);
        assertEquals(0, thread.messages.size());
        try (Cursor left = thread.getContentResolver().query(Uri.parse("content://sms/"), null, null, null, null)) {
            assertEquals(0, left.getCount());
        }
    }

    // long-presses the thread's first message, then taps the action mode's item
    private void act(int action) throws Exception {
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chatThreadRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        if (thread.adapter.actionMode == null) {
            list.getChildAt(0).findViewById(R.id.item_chat_text_content).performLongClick();
        }
        thread.adapter.actionModeCallback.onActionItemClicked(thread.adapter.actionMode, new RoboMenuItem(action));
        Host.settle();
    }
}
