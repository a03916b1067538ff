/*
 * Shows the activity_mmsettings layout under a toolbar with an up arrow, after logging engagement.
 * When the required permissions are missing, it finishes and requests them instead of building the
 * screen.
 */
package com.evrevex.settings;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.osp.message.R;
import com.evrevex.permission.PermissionActivity;

public class MMMSettingsActivity extends AppCompatActivity {



        @Override
        protected void onCreate(Bundle savedInstanceState) {

                super.onCreate(savedInstanceState);

                AnalyticsEvents.logEngaged();

                // Without the required permissions, close and request them.
                if (!PermissionActivity.hasRequiredPermissions()) {
                        // Returning right after the request skips setContentView, so the toolbar
                        // and action bar are never touched on a closing activity.
                        finish();
                        PermissionActivity.requestRequiredPermissions();
                        return;
                }
                setContentView(R.layout.activity_mmsettings);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                setSupportActionBar(toolbar);

                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
}
