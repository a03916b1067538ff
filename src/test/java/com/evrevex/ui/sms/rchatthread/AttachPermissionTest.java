package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.evrevex.host.Host;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AttachPermissionTest {

    // storage refused for good: no gallery opens, and the app says why and offers the settings
    @Test
    public void refusedStoragePermissionKeepsTheGalleryClosed() throws Exception {
        RChatThreadActivity thread = AttachImageTest.openThread();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", AttachImageTest.attach(thread, R.id.attachment_second).intent.getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(thread).getLastRequestedPermission();
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE", request.requestedPermissions[0]);
        thread.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ShadowLooper.idleMainLooper();
        for (Intent started; (started = shadowOf(thread).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(thread.getString(R.string.images_permission_msg), ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
    }
}
