package com.evrevex.permission;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.evrevex.Global;
import com.evrevex.common.utils.PermissionUtils;
import com.evrevex.osp.message.R;
import com.evrevex.settings.ThemeHelper;
import com.evrevex.ui.homescreen.HomeScreenActivity;

/**
 * The permission gate: screens that need the SMS, contacts and phone permissions close and open
 * this one while they are missing; once granted it opens the home screen.
 */
public class PermissionActivity extends AppCompatActivity {

    private static final int REQUEST_PERMISSIONS = 101;
    private static final String[] PERMISSIONS = {Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE};

    public static boolean hasRequiredPermissions() {
        return PermissionUtils.hasRequiredPermissions(Global.getInstance());
    }

    public static void requestRequiredPermissions() {
        final Intent intent = new Intent(Global.getInstance(), PermissionActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Global.getInstance().startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(ThemeHelper.getCurrentTheme().getResId(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);
        findViewById(R.id.allowPermissionsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityCompat.requestPermissions(PermissionActivity.this, PERMISSIONS, REQUEST_PERMISSIONS);
            }
        });
        if (savedInstanceState == null && !hasRequiredPermissions()) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_PERMISSIONS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // granted meanwhile, e.g. in the system settings
        if (!isFinishing() && hasRequiredPermissions()) {
            openHome();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSIONS && !isFinishing() && hasRequiredPermissions()) {
            openHome();
        }
    }

    private void openHome() {
        startActivity(new Intent(this, HomeScreenActivity.class));
        finish();
    }
}
