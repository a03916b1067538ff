/*
 * Shows an about screen with the app version and four rows, each opening a fixed web page in a
 * browser. It applies the current theme and logs engagement. If the required permissions are
 * missing, it closes and requests them before any layout is built. One field times each visible
 * span: onResume stores a start time and onPause turns it into the elapsed time that is logged.
 * The toolbar's up arrow closes the screen.
 */
package com.evrevex.settings;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.android.apps.config.util.CLog;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.osp.message.R;
import com.evrevex.permission.PermissionActivity;

public class AboutUsActivity extends AppCompatActivity {

        /**
         * Holds the onResume timestamp while the screen is visible and the elapsed milliseconds
         * after onPause; onResume overwrites it, so each pause reports only the latest visible
         * span.
         */
        private long startTimeMillis = 0;

        /**
         * Starts this screen from the given activity with no extras.
         */
        public static void launch(Activity activity) {
                Intent intent = new Intent(activity, AboutUsActivity.class);
            activity.startActivity(intent);
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme style is applied before super.onCreate so that views inflated later use
            // it; the ThemeHelper instance is not kept.
            Resources.Theme theme = getTheme();
            new ThemeHelper(this);
            theme.applyStyle(ThemeHelper.getCurrentTheme().getResId(), true);
                super.onCreate(savedInstanceState);

                AnalyticsEvents.logEngaged();

                // Without the required permissions, close and request them.
                if (!PermissionActivity.hasRequiredPermissions()) {
                        // The return below skips all view setup, so no layout lookups run on an
                        // activity that is already finishing.
                        finish();
                        PermissionActivity.requestRequiredPermissions();
                        return;
                }
                setContentView(R.layout.activity_about_us);
                Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                toolbar.setTitle(getString(R.string.about_us));
                setSupportActionBar(toolbar);
                TextView textView = (TextView) findViewById(R.id.versionTv);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                PackageManager manager = getPackageManager();
                // info stays null when the package lookup throws, and that selects the fallback
                // label below.
                PackageInfo info = null;
                try {
                        info = manager.getPackageInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                }
                // The label is the localized version prefix followed directly by versionName; the
                // fixed fallback is used only when the lookup failed.
                if (info != null)
                        textView.setText(getString(R.string.version) + info.versionName);
                else
                        textView.setText(getString(R.string.version) + "6.9");

                // Each of the four rows opens its own fixed address with ACTION_VIEW; any
                // exception, such as having no app to handle the intent, is logged and swallowed,
                // so the tap does nothing.
                findViewById(R.id.websiteRelativeLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                try {
                                        Uri uri = Uri.parse("https://messenger.example/messagev2/");
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                } catch (Exception e) {
                                        CLog.debug("MessengerTag", "Exception : " + e);
                                }
                        }
                });

                findViewById(R.id.faqRelativeLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                try {
                                        Uri uri = Uri.parse("https://messenger.example/supportmessagev2/");
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                } catch (Exception e) {
                                        CLog.debug("MessengerTag", "Exception : " + e);
                                }
                        }
                });

                findViewById(R.id.privacyRelativeLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                try {
                                        Uri uri = Uri.parse("https://messenger.example/privacy-policyv2/");
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);

                                } catch (Exception e) {
                                        CLog.debug("MessengerTag", "Exception : " + e);
                                }
                        }
                });

                findViewById(R.id.termsRelativeLayout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                try {
                                        Uri uri = Uri.parse("https://messenger.example/tncv2/");
                                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                                startActivity(intent);
                                } catch (Exception e) {
                                        CLog.debug("MessengerTag", "Exception : " + e);
                                }
                        }
                });
                // OR-ing in the underline flag keeps any paint flags already set on the text view.
                TextView tv_web = (TextView) findViewById(R.id.tv_website);
                tv_web.setPaintFlags(tv_web.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                TextView tv_tc = (TextView) findViewById(R.id.tv_t_c);
                tv_tc.setPaintFlags(tv_tc.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                TextView tv_priv = (TextView) findViewById(R.id.tv_privacy);
                tv_priv.setPaintFlags(tv_priv.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                TextView tv_faq = (TextView) findViewById(R.id.tv_faq);
                tv_faq.setPaintFlags(tv_faq.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        }


        @Override
        protected void onPause() {
                super.onPause();
                // Start time becomes elapsed time: for example, resumed at 1000 and paused at 4500
                // logs 3500 ms.
                startTimeMillis = System.currentTimeMillis() - startTimeMillis;
                AnalyticsEvents.logSessionLength(startTimeMillis);
        }

        @Override
        protected void onResume() {
                super.onResume();
                startTimeMillis = System.currentTimeMillis();
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
                switch (item.getItemId()) {

                        // The home id comes from the up arrow enabled in onCreate; it closes the
                        // screen and consumes the event, and other items fall through to the
                        // default handling.
                        case android.R.id.home:
                                finish();
                                return true;
                }
                return super.onOptionsItemSelected(item);
        }
}
