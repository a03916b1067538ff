/*
 * Lets the user pick the app language from a wheel filled from a string-array resource and preset
 * to the language stored in preferences. The Continue row stores the choice. It posts an analytics
 * event only when the choice differs from the stored language, then passes the mapped language
 * code to LanguageManager. Depending on preference flags, it then either just closes or restarts
 * the task on the home or settings screen. Whether the toolbar or a title card is shown depends on
 * whether a page-opened key exists. Visible time between onResume and onPause is logged as a
 * session length.
 */
package com.evrevex.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.apps.config.util.CLog;
import com.evrevex.Global;
import com.evrevex.common.SmsIdQueue;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.utils.LanguageManager;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;
import com.evrevex.ui.view.customview.NumberPicker;

import java.util.Arrays;
import java.util.HashMap;

public class LanguagePickingActivity extends AppCompatActivity {

    LinearLayout continueLayout;
    String selectedLanguage;
    RelativeLayout rootLayout;
    Toolbar toolbar;
    CardView titleCard;
    Context appContext;
    /**
     * These are display names: picker index i selects entry i, and the same names are keys into
     * LanguageManager's code map.
     */
    String[] supportedLanguages;

    /**
     * Set only when a Continue tap consumes the from_main_activity flag; it helps choose between
     * simply finishing and restarting the task.
     */
    boolean calledFromMain = false;


    public static void launch(Activity activity) {
        Intent i = new Intent(Global.getInstance(), LanguagePickingActivity.class);
        activity.startActivity(i);
    }


    /**
     * Holds the resume timestamp, which onPause replaces with the elapsed milliseconds before
     * logging them.
     */
    private long resumeTimeMillis = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so that the inflated layout picks it up.
        Resources.Theme theme = getTheme();
        new ThemeHelper(this);
        theme.applyStyle(ThemeHelper.getCurrentTheme().getResId(), true);

        AnalyticsEvents.logInstallType();
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_language_picking);
        AnalyticsEvents.logEngaged();
        SmsIdQueue.getInstance().addId(LanguagePickingActivity.class.getName());
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        supportedLanguages = Global.getInstance().getResources().getStringArray(R.array.supported_languages);
        appContext = getApplicationContext();
        final NumberPicker picker = (NumberPicker) findViewById(R.id.np);
        picker.setMinValue(0);
        // The range 0 to length-1 gives one wheel position per array entry; with three languages
        // the wheel spans 0 to 2, and with wrapping off it stops at both ends.
        picker.setMaxValue(supportedLanguages.length - 1);
        picker.setWrapSelectorWheel(false);
        picker.setDisplayedValues(supportedLanguages);

        int pickerColor = ContextCompat.getColor(this, R.color.notification_accent_color);

        picker.setTextColor(pickerColor);
        picker.setDividerColor(ContextCompat.getColor(this, android.R.color.transparent));

        rootLayout = (RelativeLayout) findViewById(R.id.relativelayout1);
        continueLayout = (LinearLayout) findViewById(R.id.continueLinearLayout);
        titleCard = (CardView) findViewById(R.id.titleLinearLayout);

        selectedLanguage = Prefs.getString("com.evrevex.languagechange", getString(R.string.english));
        // Selects the stored language's index; if that name is not in the array, indexOf returns
        // -1 and that value is passed to setValue unchanged.
        picker.setValue(Arrays.asList(supportedLanguages).indexOf(selectedLanguage));
        // If the page-opened key exists, the toolbar is hidden and the language-changed flag is
        // set; otherwise the title card is hidden and the toolbar gets an up arrow and a title.
        if (Prefs.contains("com.evrevex.reosmessage.key.langpageopened")) {
            toolbar.setVisibility(View.GONE);
            Prefs.putBoolean("com.evrevex.islanguagechanged", true);
        } else {
            titleCard.setVisibility(View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            toolbar.setTitle(getString(R.string.language_change));
        }

        continueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLog.debug("testLangCont", "picker.getValue : " + picker.getValue() + "  , languages : " + supportedLanguages[picker.getValue()]);
                // The stored language is re-read before it is overwritten, so the comparison below
                // can tell a real change from picking the same language again.
                selectedLanguage = Prefs.getString("com.evrevex.languagechange", getString(R.string.english));
                String language = supportedLanguages[picker.getValue()];
                CLog.debug("testLangCont", "continue clicked : " + language);

                CLog.debug("testNotiftag", "SharePrefUtils.getBooleanPref(Constants.FROM_MAIN_ACTIVITY,false) : " +Prefs.getBoolean("from_main_activity",false));

                // Consumes the flag: it is cleared and the language-changed flag is set, so a
                // later tap takes this branch only if something sets the flag again.
                if(Prefs.getBoolean("from_main_activity",false)){
                    Prefs.putBoolean("from_main_activity",false);
                    Prefs.putBoolean("com.evrevex.islanguagechanged",true);
                    calledFromMain = true;

                    CLog.debug("testLangCont", "called from main");
                }

                if (language != null) {

                    Prefs.putString("com.evrevex.languagechange", language);

                    HashMap<String, String> languageMap = LanguageManager.getInstance().languageCodes;

                    // Only a real change sets KEY_KILL_SETTINGS and posts the LanguageChange event
                    // with the device id and the new language name.
                    if (!selectedLanguage.equals(language)) {
                        //Code For Language Selected
                        CLog.debug("testLangCont", "languageMap.get(selectedLanguage) : " + languageMap.get(language));
                        CLog.debug("testSettKill", "KEY_KILL_SETTINGS : " + "");
                        Prefs.putBoolean("KEY_KILL_SETTINGS", true);
                        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                        analyticsEvent.userId = AnalyticsEvents.getDeviceId();
                        analyticsEvent.eventKeyLanguageSelected = language;

                        AnalyticsEvents.postAnalyticsEvent("all", "LanguageChange", "", "eventLanguageChanged", analyticsEvent);
                    }
                    // The code is looked up and applied even when the language is unchanged; a
                    // name missing from the map yields null, which is passed on as is.
                    String languageCode = languageMap.get(language);
                    LanguageManager.getInstance().setLanguage(languageCode);


                    // Only a call from main with KEY_APP_UPDATED_CHANGE_LANG false simply closes;
                    // otherwise the flag is cleared and the task restarts at HomeScreenActivity if
                    // firstChange exists, or at SettingActivity if not.
                    if (calledFromMain && !Prefs.getBoolean("KEY_APP_UPDATED_CHANGE_LANG", false)) {
                        Prefs.putBoolean("KEY_APP_UPDATED_CHANGE_LANG", false);
                        finish();
                    } else {
                        Prefs.putBoolean("KEY_APP_UPDATED_CHANGE_LANG", false);

                        Intent intent = null;
                        if (Prefs.contains("firstChange")) {
                            intent = new Intent(LanguagePickingActivity.this, HomeScreenActivity.class);
                        } else {
                            intent = new Intent(LanguagePickingActivity.this, SettingActivity.class);
                        }
                        intent.putExtra("key_from", "from_setting_activity");
                        // makeRestartActivityTask builds an intent that clears the current task
                        // and starts the chosen component as its new root.
                        startActivity(IntentCompat.makeRestartActivityTask(intent.getComponent()));
                    }
                    finish();
                } else {
                    finish();
                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimeMillis = System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Browsing depth is logged each time this activity is destroyed.
        AnalyticsEvents.logBrowsingDepth();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Turns the resume timestamp into elapsed time; for example, resumed at 2000 and paused at
        // 9000 logs 7000 ms.
        resumeTimeMillis = System.currentTimeMillis() - resumeTimeMillis;
        AnalyticsEvents.logSessionLength(resumeTimeMillis);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            // Up hides the soft keyboard before finishing, and result stays true, so the event
            // counts as handled.
            case android.R.id.home:
                UtilFunctions.hideKeyboard(this);
                finish();

                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // Back only finishes and does not call super.
        finish();
    }
}
