/*
 * Runs the settings screen: it builds the screen from stored values, shows each saved choice, and
 * saves changes as soon as the user makes them. onCreate makes a SettingPresenter and sets this
 * activity as its view, so every presenter.view call comes back into this class, starting with
 * initViews. Switches and rows write to the AppSettings singleton and Prefs. The notify, sound and
 * vibration switches share a category dialog (showNotifyDialog), guarded by three skip flags.
 * Ringtone and default-app choices come back through onActivityResult, while the font, theme and
 * category pickers are dialogs inside this activity.
 */
package com.evrevex.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.IntentCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.apps.config.util.CLog;
import com.evrevex.CustomizeQuickReplyActivity;
import com.evrevex.blockmute.BlockListActivity;
import com.evrevex.common.SmsIdQueue;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.permission.PermissionActivity;
import com.evrevex.settings.colorpicker.ColorAdapter;
import com.evrevex.settings.colorpicker.ColorPickerDialog;
import com.evrevex.settings.colorpicker.ColorPickerHeader;
import com.evrevex.settings.colorpicker.ColorSwatch;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class SettingActivity extends AppCompatActivity implements View.OnClickListener, SettingView {

    static {
        // Sits in a static block, so it runs once when the class loads, before any instance
        // inflates a layout that uses vector drawable resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static void launch(Activity startingActivity) {
        Intent intent = new Intent(startingActivity, SettingActivity.class);
        startingActivity.startActivity(intent);
    }

    // Restarts the settings screen as the root of a fresh task.
    static void restartActivity(SettingActivity activity) {
        // Uses the application context so the new task is not tied to the activity being replaced.
        Intent intent = new Intent(activity.getApplicationContext(), SettingActivity.class);
        intent.putExtra("key_from", "from_setting_activity");
        activity.startActivity(IntentCompat.makeRestartActivityTask(intent.getComponent()));
    }

    /* Define variables for views that this module cares to access.*/
    private SwitchCompat vibrationToggle;
    private SwitchCompat notificationToggle;
    CheckBox notificationCategoryCheckBox;
    private SwitchCompat messageDeliveryToggle;
    private SwitchCompat showDeleteToggle;
    private SwitchCompat outgoingSoundToggle;
    private SwitchCompat soundForToggle;
    private RelativeLayout toneLayout;
    private RelativeLayout defaultAppLayout;
    private RelativeLayout textSizeLayout;
    private RelativeLayout fontSizeLayout;
    private RelativeLayout languageLayout;
    private RelativeLayout themeChangeLayout;
    private TextView defaultAppTv;
    private TextView textSizeTv;
    TextView selectedFontSizeTv;
    private TextView selectedLanguageTv;
    private TextView selectedNotificationSoundTv;
    private TextView notifyForTv;
    private TextView soundForTv;
    private TextView vibrationForTv;
    private TextView selectedCountryTv;
    CheckBox mainCategoryCheckBox;
    CheckBox promoCategoryCheckBox;
    private boolean categoryChecked;
    private TextView customizeQuickReplyView;

    /* Setup presenter that handles all intentions of this module.*/
    SettingPresenter presenter;

    private boolean analyticsSent = false;
    /**
     * Set when a row tap opens the notify dialog, so the notification switch's change listener
     * ignores the change the dialog makes on dismiss instead of reopening the dialog or disabling
     * notifications.
     */
    private boolean skipNotifyCallback;
    /**
     * Same guard as skipNotifyCallback, for the vibration switch and its row.
     */
    private boolean skipVibrationCallback;
    /**
     * Same guard as skipNotifyCallback, for the sound switch and its row.
     */
    private boolean skipSoundCallback;
    /**
     * Holds the onResume timestamp while the screen is visible; onPause replaces it with the
     * elapsed time in milliseconds.
     */
    private long resumeTimeMillis = 0;

    String unusedText = "";
    int unusedCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme style is applied before super.onCreate and setContentView, so the views
        // inflated below pick up its attributes.
        this.getTheme().applyStyle(new ThemeHelper(this).getCurrentTheme().getResId(), true);
        super.onCreate(savedInstanceState);
        AnalyticsEvents.logEngaged();
        // Adds this class's name to the shared SmsIdQueue singleton before the permission check,
        // so it is recorded even when the screen closes at once.
        SmsIdQueue.getInstance().addId(SettingActivity.class.getName());
        // Without the required permissions the screen closes and asks for them. The return skips
        // layout and presenter setup, so none of the view fields are assigned on that path.
        if (!PermissionActivity.hasRequiredPermissions()) {
            finish();
            PermissionActivity.requestRequiredPermissions();
            return;
        }

        setContentView(R.layout.activity_settings);

        /* Initialize the settings data source.*/
        SettingDataSource dbStorage = new SettingDataSource();

        /* Pass them on to presenter and call it set up all initial logic.*/
        presenter = new SettingPresenter(dbStorage);
        // presenter.view is this same activity, so presenter.view.initViews() runs this class's
        // initViews on the layout just set.
        presenter.view = this; // Set view for presenter (we will have items on screen).
        presenter.view.initViews();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the start of the visible period that onPause turns into a session length.
        resumeTimeMillis = System.currentTimeMillis();
        // analyticsSent is never reset, so the page view is tracked once per activity instance
        // however often the screen resumes.
        if (!analyticsSent) {
            AnalyticsEvents.trackPageView();
            analyticsSent = true;
        }
        CLog.log("testDefault", "UtilFunctions.isThisDefaultSmsApp(getApplicationContext()) : "+UtilFunctions.isDefaultSmsApp());
        // The default-app row is shown in black while the app is not the default SMS app, and in
        // the disabled grey once it is.
        if (!UtilFunctions.isDefaultSmsApp() && defaultAppTv != null) {
            defaultAppTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        } else {
            defaultAppTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_disabled_color));
        }

        // CHECK IF ACTIVITY HAS TO KILL HERE
        if (Prefs.getBoolean("KEY_KILL_SETTINGS", false)) {
            CLog.log("testSettKill", "should kill Settings");
            Prefs.putBoolean("KEY_KILL_SETTINGS", false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // track session length from onResume() to onPause()
        resumeTimeMillis = System.currentTimeMillis() - resumeTimeMillis;
        AnalyticsEvents.logSessionLength(resumeTimeMillis);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Request code 5 is the one openRingtonePicker uses, so only a confirmed ringtone pick
        // enters this branch.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 5) {

            // When the picker returns no URI, the label shows the default-notification text and an
            // empty string is stored. openRingtonePicker reads that empty string as "no current
            // tone".
            Uri mRingtoneUri = resultData.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (mRingtoneUri != null) {

                String ringToneTitle = getRingtoneTitle(mRingtoneUri);
                selectedNotificationSoundTv.setText(ringToneTitle);
                AppSettings.getInstance().setRingtoneUri(mRingtoneUri.toString());
                CLog.log("message.SettingsAct", "sound uri in Settings result " + mRingtoneUri);
            } else {
                selectedNotificationSoundTv.setText(getResources().getString(R.string.default_notification));
                AppSettings.getInstance().setRingtoneUri("");
            }

        } else if (requestCode == 20) {
            CLog.log("message.SettingsAct", "Result code is " + resultCode);
            boolean isDefaultSmsApp = UtilFunctions.isDefaultSmsApp();
            if (isDefaultSmsApp) {
                defaultAppTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_disabled_color));
            }
            // A result code of 0 (RESULT_CANCELED) shows the set-default dialog again, passing the
            // origin and space type saved in Prefs.
            if (resultCode == 0) {
                UtilFunctions.showSetDefaultDialog(this, null, Prefs.getString("key_from", ""), Prefs.getString("KEY_SPACE_TYPE", ""));
            } else {
                // Analytics - check whether the default app prompt shown from Settings was set successfully
                AnalyticsEvent eventSetDefault = new AnalyticsEvent();
                eventSetDefault.userId = AnalyticsEvents.getDeviceId();
                // isSuccess records whether the app really is the default now, not just that the
                // prompt returned a non-cancel result.
                eventSetDefault.isSuccess = String.valueOf(isDefaultSmsApp);
                AnalyticsEvents.postAnalyticsEvent("all", "AppUsage", "SetDefault", "setDefaultAppPromptShownFromSettingsSucess", eventSetDefault);

                AnalyticsEvents.logSetDefault(isDefaultSmsApp, Prefs.getString("key_from", ""), Prefs.getString("KEY_SPACE_TYPE", ""));
            }
        }
    }

    private String getRingtoneTitle(Uri ringtoneUri) {
        // Starts from the default-notification label and replaces it only when RingtoneManager
        // returns a Ringtone. Any exception or error keeps the default, so a stale or unreadable
        // URI still gives a usable label.
        String ringtoneTitle = getResources().getString(R.string.default_notification);
        // falls back to the default title if the ringtone can't be resolved
        try {
            Ringtone ringTone = RingtoneManager.getRingtone(this, ringtoneUri);
            if (ringTone != null) {
                ringtoneTitle = ringTone.getTitle(this);
            }
        } catch (Exception e) {
            // keep the default title
        } catch (Throwable th) {
            // keep the default title
        }
        return ringtoneTitle;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's Up arrow goes through navigateHome, the same path as the back key.
            case android.R.id.home:
                navigateHome();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Browsing depth is logged once, when the activity is destroyed.
        AnalyticsEvents.logBrowsingDepth();
    }

    @Override
    public void onClick(View v) {
        // Routes taps from the views registered in initViews. The tone and default-app rows have
        // their own listeners and don't come through here.
        switch (v.getId()) {
            case R.id.customize_quick_reply_options:
                startActivity(new Intent(this, CustomizeQuickReplyActivity.class));
                break;
            case R.id.theme_change_layout:
                presenter.view.showThemeDialog();
                break;
            case R.id.font_size_layout:
                presenter.view.showFontSizeDialog();
                break;
            case R.id.language_layout:
                presenter.view.openLanguagePicker();
                break;
            case R.id.tv_block_list:
                // Block list and mute list open the same BlockListActivity; the extra value 0 or 1
                // selects which list it shows.
                openListActivity(0);
                break;
            case R.id.tv_mute_list:
                openListActivity(1);
                break;
            case R.id.notify_for_rl_layout:
                // A row tap raises the skip flag before opening the dialog, and passes a non-null
                // fromTxt so the dialog starts from the switch's current state.
                skipNotifyCallback = true;
                String notifyForTile = getString(R.string.notify_me_for);
                showNotifyDialog("com.evrevex.osp.message.notifymefor", notificationToggle, "com.evrevex.notificationkey", "ENABLED_FROM_TXT");
                break;
            case R.id.sound_for_rl_layout:
                // Same as the notify row, for sound: the skip flag stops the dismiss-time
                // setChecked from reopening the dialog.
                skipSoundCallback = true;
                String soundForTile = getString(R.string.sound_for);
                showNotifyDialog("com.evrevex.osp.message.soundfor", soundForToggle, "com.evrevex.notificationsoundkey", "ENABLED_FROM_TXT");
                break;
            case R.id.vibration_for_rl_layout:
                // Same as the notify row, for vibration.
                skipVibrationCallback = true;
                String vibrationForTile = getString(R.string.vibration_for);
                showNotifyDialog("com.evrevex.osp.message.vibrfor", vibrationToggle, "com.evrevex.vibrationkey", "ENABLED_FROM_TXT");
                break;

            case R.id.tv_media_settings: {
                Intent intent = new Intent(this, MMMSettingsActivity.class);
                startActivity(intent);
                break;
            }
        }
    }

    private void openListActivity(int type) {
        Intent intent = new Intent(this, BlockListActivity.class);
        intent.putExtra("com.evrevex.block_type", type);
        startActivity(intent);
    }

    /**
     * key_for is the AppSettings key of the category set, toggle is the row's switch, and from is
     * the Prefs boolean written on OK. fromTxt is null when the dialog was opened by flipping the
     * switch and non-null when it was opened by tapping the row.
     */
    private void showNotifyDialog(final String key_for, final SwitchCompat toggle, final String from, final String fromTxt) {
        String mainCategoryTxt = getString(R.string.main_category);
        String notificationCategoryTxt = getString(R.string.notification_category);
        String promoCategoryTxt = getString(R.string.promo_category);
        final String[] stringList = {mainCategoryTxt, notificationCategoryTxt, promoCategoryTxt};
        final boolean[] checkedPosition = new boolean[3];
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(SettingActivity.this);
        final View dialogView = layoutInflaterAndroid.inflate(R.layout.test_notify_for_dialogue, null);

        // The checkboxes are kept in fields so the OK listener reads their state when it runs.
        mainCategoryCheckBox = (CheckBox) dialogView.findViewById(R.id.mainCheckBox);
        notificationCategoryCheckBox = (CheckBox) dialogView.findViewById(R.id.notificationCheckBox);
        promoCategoryCheckBox = (CheckBox) dialogView.findViewById(R.id.promoCheckBox);
        // When opened by the switch, the switch has already flipped, so the pre-flip state is its
        // negation. E.g. the switch just turned on gives categoryChecked false, so dismissing
        // without OK turns it back off.
        if (fromTxt == null) {
            categoryChecked = !toggle.isChecked();
        } else {
            categoryChecked = toggle.isChecked();
        }

        // Stored categories are upper-case SMS_TYPE names. Each checkbox starts checked only when
        // its name is in the set.
        Set<String> currentNotifyForCategories = AppSettings.getInstance().getCategories(key_for);
        if (currentNotifyForCategories.contains(UtilFunctions.SMS_TYPE.MAIN.name().toUpperCase())) {
            checkedPosition[0] = true;
            mainCategoryCheckBox.setChecked(true);
        } else {
            mainCategoryCheckBox.setChecked(false);
        }
        if (currentNotifyForCategories.contains(UtilFunctions.SMS_TYPE.NOTIFICATION.name().toUpperCase())) {
            checkedPosition[1] = true;
            notificationCategoryCheckBox.setChecked(true);
        } else {
            notificationCategoryCheckBox.setChecked(false);

        }
        if (currentNotifyForCategories.contains(UtilFunctions.SMS_TYPE.PROMO.name().toUpperCase())) {
            checkedPosition[2] = true;
            promoCategoryCheckBox.setChecked(true);
        } else {
            promoCategoryCheckBox.setChecked(false);
        }

        // Starts empty for each dialog, so on OK it holds only the categories checked now, and
        // setCategories replaces the stored set with it.
        final Set<String> removeOld = new HashSet<>();

        final Dialog dialog = new Dialog(this);
        LinearLayout linearlayoutCancel = (LinearLayout) dialogView.findViewById(R.id.cancelLinearLayout);
        LinearLayout linearlayoutOk = (LinearLayout) dialogView.findViewById(R.id.okLinearLayout);

        linearlayoutOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                // The boxes are read again on OK, so what was preset above no longer matters; the
                // user's final choice wins.
                checkedPosition[0] = mainCategoryCheckBox.isChecked();
                checkedPosition[1] = notificationCategoryCheckBox.isChecked();
                checkedPosition[2] = promoCategoryCheckBox.isChecked();
                // The summary always lists main, notification and promo in that order, with ", "
                // only between present items. E.g. main and promo checked gives "<main>, <promo>"
                // and the set {MAIN, PROMO}.
                StringBuilder notifyForTitle = new StringBuilder();
                if (checkedPosition[0]) {
                    removeOld.add(UtilFunctions.SMS_TYPE.MAIN.name().toUpperCase());
                    notifyForTitle.append(getString(R.string.main_category));
                }
                if (checkedPosition[1]) {
                    removeOld.add(UtilFunctions.SMS_TYPE.NOTIFICATION.name().toUpperCase());
                    if (notifyForTitle.length() > 0) {
                        notifyForTitle.append(", ");
                    }
                    notifyForTitle.append(getString(R.string.notification_category));
                }
                if (checkedPosition[2]) {
                    removeOld.add(UtilFunctions.SMS_TYPE.PROMO.name().toUpperCase());
                    if (notifyForTitle.length() > 0) {
                        notifyForTitle.append(", ");
                    }
                    notifyForTitle.append(getString(R.string.promo_category));
                }
                AppSettings.getInstance().setCategories(key_for, removeOld);
                // An empty selection writes false to the `from` key and sets categoryChecked to
                // false, so the dismiss listener turns the switch off. Any selection writes true
                // and keeps it on.
                if (toggle != null && notifyForTitle.length() == 0) {
                    categoryChecked = false;
                    Prefs.putBoolean(from, false);
                } else if (toggle != null && notifyForTitle.length() > 0) {
                    categoryChecked = true;
                    Prefs.putBoolean(from, true);
                }

                // key_for decides which of the three summary labels takes the new text.
                if (key_for.equals("com.evrevex.osp.message.notifymefor")) {
                    notifyForTv.setText(notifyForTitle);
                }
                if (key_for.equals("com.evrevex.osp.message.soundfor")) {
                    soundForTv.setText(notifyForTitle);
                }
                if (key_for.equals("com.evrevex.osp.message.vibrfor")) {
                    vibrationForTv.setText(notifyForTitle);
                }
                dialog.dismiss();
            }
        });

        linearlayoutCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(final View view) {
                dialog.dismiss();
            }
        });

        // Runs on every dismiss (OK, Cancel, back or touch outside). setChecked comes first, while
        // the skip flag is still set, so a row-opened dialog's listener only clears its flag.
        // After a switch-opened dialog, reverting to off runs the disable path in onXToggled. All
        // three flags are then cleared.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public final void onDismiss(final DialogInterface dialogInterface) {
                toggle.setChecked(categoryChecked);
                skipNotifyCallback = false;
                skipSoundCallback = false;
                skipVibrationCallback = false;
            }
        });

        dialog.setContentView(dialogView);
        // Makes the dialog window's background transparent, then UtilFunctions styles the inflated
        // layout.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        UtilFunctions.applyDialogBackground(this, dialogView);
        dialog.show();
    }

    @Override
    public final void initViews() {

        // Caches every view the handlers use, registers this activity as the click handler, and
        // shows the stored settings.
        vibrationToggle = (SwitchCompat) findViewById(R.id.vibrationToggle);
        notificationToggle = (SwitchCompat) findViewById(R.id.notificationToggle);
        outgoingSoundToggle = (SwitchCompat) findViewById(R.id.outgoingSoundToggle);
        messageDeliveryToggle = (SwitchCompat) findViewById(R.id.messageDeliveryToggle);
        showDeleteToggle = (SwitchCompat) findViewById(R.id.show_deleteToggle);
        RelativeLayout notifyForLayout = (RelativeLayout) findViewById(R.id.notify_for_rl_layout);
        RelativeLayout soundForLayout = (RelativeLayout) findViewById(R.id.sound_for_rl_layout);
        RelativeLayout vibrationForLayout = (RelativeLayout) findViewById(R.id.vibration_for_rl_layout);
        soundForToggle = (SwitchCompat) findViewById(R.id.soundForToggle);
        toneLayout = (RelativeLayout) findViewById(R.id.tone_rl_layout);
        defaultAppLayout = (RelativeLayout) findViewById(R.id.default_app_layout);
        textSizeLayout = (RelativeLayout) findViewById(R.id.textSizeRelativeLayout);
        fontSizeLayout = (RelativeLayout) findViewById(R.id.font_size_layout);
        languageLayout = (RelativeLayout) findViewById(R.id.language_layout);
        themeChangeLayout = (RelativeLayout) findViewById(R.id.theme_change_layout);
        defaultAppTv = (TextView) findViewById(R.id.default_appTv);
        selectedFontSizeTv = (TextView) findViewById(R.id.selectedFontSizeTv);
        selectedLanguageTv = (TextView) findViewById(R.id.selectedLanguageTv);
        selectedNotificationSoundTv = (TextView) findViewById(R.id.selectedNotificationSoundTv);
        TextView blockListView = (TextView) findViewById(R.id.tv_block_list);
        TextView muteListView = (TextView) findViewById(R.id.tv_mute_list);
        TextView mediaSettingsView = (TextView) findViewById(R.id.tv_media_settings);
        textSizeTv = (TextView) findViewById(R.id.textSizeTv);
        notifyForTv = (TextView) findViewById(R.id.notifiy_me_for_enalbed_tv);
        soundForTv = (TextView) findViewById(R.id.sound_for_enalbed_tv);
        vibrationForTv = (TextView) findViewById(R.id.vibration_for_enalbed_tv);
        selectedCountryTv = (TextView) findViewById(R.id.selectedCountryTv);
        customizeQuickReplyView = (TextView) findViewById(R.id.customize_quick_reply_options);

        mediaSettingsView.setOnClickListener(this);
        textSizeLayout.setOnClickListener(this);
        fontSizeLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        themeChangeLayout.setOnClickListener(this);
        customizeQuickReplyView.setOnClickListener(this);
        blockListView.setOnClickListener(this);
        muteListView.setOnClickListener(this);
        notifyForLayout.setOnClickListener(this);
        soundForLayout.setOnClickListener(this);
        vibrationForLayout.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.settings_actionbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar is non-null here because the toolbar was installed on the line
        // before.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.title_activity_setting));

        if (UtilFunctions.isDefaultSmsApp()) {
            defaultAppTv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.tv_disabled_color));
        }

        // show the title of the selected notification ringtone
        String ringtoneUriString = AppSettings.getInstance().getRingtoneUri();
        // The stored string is parsed as-is, and getRingtoneTitle falls back to the default label
        // when no ringtone resolves from it.
        Uri ringtoneUri = Uri.parse(ringtoneUriString);
        CLog.log("message.SettingsAct", " ringtoneUriString " + ringtoneUriString + " | " + ringtoneUri + " | " + getRingtoneTitle(ringtoneUri));
        selectedNotificationSoundTv.setText(getRingtoneTitle(ringtoneUri));


        // The switches get their stored states before any change listener is attached, so these
        // setChecked calls don't run onNotifyToggled and the other handlers.
        notificationToggle.setChecked(AppSettings.getInstance().isNotificationEnabled());
        soundForToggle.setChecked(AppSettings.getInstance().isSoundEnabled());
        showDeleteToggle.setChecked(AppSettings.getInstance().isShowDeleteEnabled());
        vibrationToggle.setChecked(AppSettings.getInstance().isVibrationEnabled());
        outgoingSoundToggle.setChecked(AppSettings.getInstance().isOutgoingSoundEnabled());
        messageDeliveryToggle.setChecked(AppSettings.getInstance().isDeliveryReportEnabled());

        // The notification, sound and vibration switches go through the onXToggled methods, which
        // may open the category dialog.
        notificationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                onNotifyToggled(isChecked);
            }
        });
        soundForToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                onSoundToggled(isChecked);
            }
        });
        vibrationToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                onVibrationToggled(isChecked);
            }
        });
        // Delivery report, show-delete and outgoing-sound switches write straight to AppSettings
        // and save the whole object with putAppSettings on every change.
        messageDeliveryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                AppSettings.getInstance().setDeliveryReportEnabled(isChecked);
                AppSettings.putAppSettings(AppSettings.getInstance());
            }
        });
        showDeleteToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                AppSettings.getInstance().setShowDeleteEnabled(isChecked);
                AppSettings.putAppSettings(AppSettings.getInstance());
            }
        });
        outgoingSoundToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public final void onCheckedChanged(final CompoundButton compoundButton, final boolean isChecked) {
                AppSettings.getInstance().setOutgoingSoundEnabled(isChecked);
                AppSettings.putAppSettings(AppSettings.getInstance());
            }
        });
        toneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.view.openRingtonePicker();
            }

        });

        defaultAppLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.view.openDefaultAppPrompt();
            }
        });


        // Builds the notify summary the same way as the OK handler: fixed main, notification,
        // promo order joined by ", ", and empty when no category is stored.
        StringBuilder notifyForTitle = new StringBuilder();
        Set<String> currentNotifyForCategories = AppSettings.getInstance().getCategories("com.evrevex.osp.message.notifymefor");
        if (currentNotifyForCategories.contains(UtilFunctions.SMS_TYPE.MAIN.name().toUpperCase())) {
            notifyForTitle.append(getString(R.string.main_category));
        }
        if (currentNotifyForCategories.contains(UtilFunctions.SMS_TYPE.NOTIFICATION.name().toUpperCase())) {
            if (notifyForTitle.length() > 0) {
                notifyForTitle.append(", ");
            }
            notifyForTitle.append(getString(R.string.notification_category));
        }
        if (currentNotifyForCategories.contains(UtilFunctions.SMS_TYPE.PROMO.name().toUpperCase())) {
            if (notifyForTitle.length() > 0) {
                notifyForTitle.append(", ");
            }
            notifyForTitle.append(getString(R.string.promo_category));
        }
        notifyForTv.setText(String.valueOf(notifyForTitle));

        // Same build for the sound categories.
        StringBuilder soundForTitle = new StringBuilder();
        Set<String> currentSoundForCategories = AppSettings.getInstance().getCategories("com.evrevex.osp.message.soundfor");
        if (currentSoundForCategories.contains(UtilFunctions.SMS_TYPE.MAIN.name().toUpperCase())) {
            soundForTitle.append(getString(R.string.main_category));
        }
        if (currentSoundForCategories.contains(UtilFunctions.SMS_TYPE.NOTIFICATION.name().toUpperCase())) {
            if (soundForTitle.length() > 0) {
                soundForTitle.append(", ");
            }
            soundForTitle.append(getString(R.string.notification_category));
        }
        if (currentSoundForCategories.contains(UtilFunctions.SMS_TYPE.PROMO.name().toUpperCase())) {
            if (soundForTitle.length() > 0) {
                soundForTitle.append(", ");
            }
            soundForTitle.append(getString(R.string.promo_category));
        }
        soundForTv.setText(String.valueOf(soundForTitle));

        // Same build for the vibration categories.
        StringBuilder vibrationForTitle = new StringBuilder();
        Set<String> currentVibrationForCategories = AppSettings.getInstance().getCategories("com.evrevex.osp.message.vibrfor");
        if (currentVibrationForCategories.contains(UtilFunctions.SMS_TYPE.MAIN.name().toUpperCase())) {
            vibrationForTitle.append(getString(R.string.main_category));
        }
        if (currentVibrationForCategories.contains(UtilFunctions.SMS_TYPE.NOTIFICATION.name().toUpperCase())) {
            if (vibrationForTitle.length() > 0) {
                vibrationForTitle.append(", ");
            }
            vibrationForTitle.append(getString(R.string.notification_category));
        }
        if (currentVibrationForCategories.contains(UtilFunctions.SMS_TYPE.PROMO.name().toUpperCase())) {
            if (vibrationForTitle.length() > 0) {
                vibrationForTitle.append(", ");
            }
            vibrationForTitle.append(getString(R.string.promo_category));
        }
        vibrationForTv.setText(String.valueOf(vibrationForTitle));


        // A Locale with an empty language and the stored country code yields the country's display
        // name in the device language, e.g. code "FR" gives "France" on an English device.
        selectedCountryTv.setText(new Locale("", Prefs.getCountryCode()).getDisplayCountry()); // For set the Select Country
        // The stored font title defaults to Medium. Small and Medium map to their labels, and any
        // other stored value shows the large label.
        String version = Prefs.getString("com.evrevex.fontsizechange", FontStyle.Medium.getTitle());
        String oldPos = version.equals(FontStyle.Small.getTitle()) ? getString(R.string.font_small) : version.equals(FontStyle.Medium.getTitle()) ? getString(R.string.font_medium) : getString(R.string.font_large);
        selectedFontSizeTv.setText(oldPos);
        // The language label is the stored string itself, with the English label when nothing is
        // stored.
        selectedLanguageTv.setText(Prefs.getString("com.evrevex.languagechange", getString(R.string.english)));


    }

    @Override
    public final void onNotifyToggled(boolean isEnabled) {
        // Turning the switch on opens the category dialog and turning it off disables
        // notifications at once. When the change came from the dialog's dismiss, the flag is only
        // consumed.
        if (!skipNotifyCallback) {
            if (isEnabled) {
                String notifyForTitle = getString(R.string.notify_me_for);
                showNotifyDialog("com.evrevex.osp.message.notifymefor", notificationToggle, "com.evrevex.notificationkey", null);
            } else {
                AppSettings.getInstance().disableNotifications();
            }
        } else {
            skipNotifyCallback = false;
        }
    }

    @Override
    public final void onSoundToggled(boolean isEnabled) {
        // Same pattern as onNotifyToggled, for sound.
        if (!skipSoundCallback) {
            if (isEnabled) {
                String soundForTitle = getString(R.string.sound_for);
                showNotifyDialog("com.evrevex.osp.message.soundfor", soundForToggle, "com.evrevex.notificationsoundkey", null);
            } else {
                AppSettings.getInstance().disableSound();
            }
        } else {
            skipSoundCallback = false;
        }
    }

    @Override
    public final void onVibrationToggled(boolean isEnabled) {
        // Same pattern as onNotifyToggled, for vibration.
        if (!skipVibrationCallback) {
            if (isEnabled) {
                String vibrationForTitle = getString(R.string.vibration_for);
                showNotifyDialog("com.evrevex.osp.message.vibrfor", vibrationToggle, "com.evrevex.vibrationkey", null);
            } else {
                AppSettings.getInstance().disableVibration();
            }
        } else {
            skipVibrationCallback = false;
        }
    }

    @Override
    public final void openRingtonePicker() {
        //initiate audio file picker
        try {
            final Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            // Lists notification sounds and preselects the stored tone. An empty stored value
            // sends a null existing URI, so nothing is preselected.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            String existingTone = AppSettings.getInstance().getRingtoneUri();
            if (!existingTone.isEmpty()) {
                Uri tone = Uri.parse(existingTone);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, tone);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
            }
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, "Select Tone");
            // Adds a "default" entry that points at the system default notification sound.
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // Checks that some activity can handle the picker before starting it; the catch below
            // covers a handler that goes away between the check and the start.
            if (intent.resolveActivity(getPackageManager()) != null) {
                // Request code 5 links the result to the ringtone branch of onActivityResult.
                startActivityForResult(intent, 5);
            } else {
                // not even default picker found!?!
                MessageUtils.showToast("No Activity found to handle Ringtone Picker action");
            }
        } catch (final ActivityNotFoundException e) {
            MessageUtils.showToast("No Activity found to handle Ringtone Picker action");
        }
    }

    @Override
    public final void openDefaultAppPrompt() {

        // Analytics - track how often the default app prompt is opened from Settings
        AnalyticsEvent eventSetDefault = new AnalyticsEvent();
        eventSetDefault.userId = AnalyticsEvents.getDeviceId();
        // Every tap on the default-app row is counted; the second event is posted only when the
        // app is already the default.
        AnalyticsEvents.postAnalyticsEvent("all", "AppUsage", "SetDefault", "setDefaultAppPromptShownFromSettings", eventSetDefault);
        if (UtilFunctions.isDefaultSmsApp()) {
            // Analytics - track clicks on the prompt while the app is already the default one
            AnalyticsEvent eventAlreadyDefault = new AnalyticsEvent();
            eventAlreadyDefault.userId = AnalyticsEvents.getDeviceId();
            AnalyticsEvents.postAnalyticsEvent("all", "AppUsage", "Interface", "alreadyDefaultAppAndClicked", eventAlreadyDefault);

        }

        // The prompt is requested even when the app is already the default, with "Settings" as its
        // origin.
        UtilFunctions.requestDefaultSmsApp(this, null, "Settings", "");
    }

    @Override
    public final void showFontSizeDialog() {
        String headerTitle = getString(R.string.font_size_change);
        final String[] fontStyle = {getString(R.string.font_small), getString(R.string.font_medium), getString(R.string.font_large),};
        // Reads the stored font title, Medium when unset, to highlight the current choice below.
        String version = Prefs.getString("com.evrevex.fontsizechange", FontStyle.Medium.getTitle());

        final Dialog dialog = new Dialog(SettingActivity.this);
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(SettingActivity.this);
        View view = layoutInflaterAndroid.inflate(R.layout.change_font_layout, null);

        LinearLayout smallLinearLayout = (LinearLayout) view.findViewById(R.id.smallLinearLayout);
        LinearLayout mediumLinearLayout = (LinearLayout) view.findViewById(R.id.mediumLinearLayout);
        LinearLayout largeLinearLayout = (LinearLayout) view.findViewById(R.id.largeLinearLayout);


        final AnalyticsEvent event = new AnalyticsEvent();
        event.userId = AnalyticsEvents.getDeviceId();

        smallLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each row stores the FontStyle title in Prefs, updates the label from the
                // matching fontStyle entry, logs the lower-cased title and closes the dialog.
                Prefs.putString("com.evrevex.fontsizechange", FontStyle.Small.getTitle());
                selectedFontSizeTv.setText(fontStyle[0]);

                AnalyticsEvents.logFontSizeChanged(FontStyle.Small.getTitle().toLowerCase());

                dialog.dismiss();
            }
        });

        mediumLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Prefs.putString("com.evrevex.fontsizechange", FontStyle.Medium.getTitle());
                selectedFontSizeTv.setText(fontStyle[1]);

                AnalyticsEvents.logFontSizeChanged(FontStyle.Medium.getTitle().toLowerCase());

                dialog.dismiss();
            }
        });

        largeLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Prefs.putString("com.evrevex.fontsizechange", FontStyle.Large.getTitle());
                selectedFontSizeTv.setText(fontStyle[2]);

                AnalyticsEvents.logFontSizeChanged(FontStyle.Large.getTitle().toLowerCase());

                dialog.dismiss();
            }
        });


        // Highlights the row of the stored size. Small and Medium need an exact match; Large is
        // highlighted for any value containing its title.
        if (version.equals(FontStyle.Small.getTitle())) {
            smallLinearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.selected_font_color));
        }
        if (version.equals(FontStyle.Medium.getTitle())) {
            mediumLinearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.selected_font_color));
        }
        if (version.contains(FontStyle.Large.getTitle())) {
            largeLinearLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.selected_font_color));
        }

        dialog.setContentView(view);
        // The transparent window background lets the layout's own background show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    @Override
    public final void openLanguagePicker() {
        // Opens the language picker screen; the label is set from Prefs again when initViews runs.
        Intent languageIntent = new Intent(this, LanguagePickingActivity.class);
        startActivity(languageIntent);

    }

    @Override
    public final void showThemeDialog() {
        // Sets the dialog's options as fields, then assembles and shows the picker step by step on
        // its fields. The chosen color is only logged, and cancel does nothing.
        final ColorPickerDialog test = new ColorPickerDialog(this);
        test.defaultColor = Color.parseColor("#00aba1");
        // Five columns: the GridLayoutManager below uses this count as its span.
        test.columns = 5;
        test.onColorSelectedListener = new ColorPickerDialog.OnColorSelectedListener() {
            @Override
            public final void onCancel() {

            }

            @Override
            public final void onColorSelected(int color) {
                CLog.log("position", String.valueOf(color));
            }
        };

        test.roundButtons = true;


        // With no colors set, the palette comes from the default_colors array. Entries that aren't
        // colors read as 0 through getColor's default.
        if (test.colors == null || test.colors.isEmpty()) {
            test.colorArray = test.context.getResources().obtainTypedArray(R.array.default_colors);
            test.colors = new ArrayList<>();
            for (int i = 0; i < test.colorArray.length(); i++) {
                test.colors.add(new ColorSwatch(test.colorArray.getColor(i, 0)));
            }
        }

        TextView title = (TextView) test.rootView.findViewById(android.support.design.R.id.title);
        // The title text and its padding, converted from dp, are applied only when a title was
        // set.
        if (test.title != null) {
            title.setText(test.title);
            title.setPadding(test.dpToPx(test.titlePaddingLeft), test.dpToPx(test.titlePaddingTop), test.dpToPx(test.titlePaddingRight), test.dpToPx(test.titlePaddingBottom));
        }

        // Create the dialog
        test.dialog = new ColorPickerHeader(test.context, test.rootView);

        final GridLayoutManager lm = new GridLayoutManager(test.context, test.columns);

        test.recyclerView.setLayoutManager(lm);

        // fastChoose selects the adapter that also gets the fast-choose listener and the dialog.
        if (test.fastChoose) {
            test.adapter = new ColorAdapter(test.colors, test.fastChooseListener, test.dialog);
        } else {
            test.adapter = new ColorAdapter(test.colors);
        }

        if (test.centerGrid) {
            RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            relativeParams.addRule(RelativeLayout.BELOW, title.getId());
            // -1 is RelativeLayout.TRUE, so the grid is centered horizontally under the title.
            relativeParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);
            test.recyclerView.setLayoutParams(relativeParams);
        }

        test.recyclerView.setAdapter(test.adapter);

        // Set the custom padding
        if (test.paddingBottom != 0 || test.paddingLeft != 0
                || test.paddingTop != 0 || test.paddingRight != 0) {
            test.adapter.paddingBottom = test.paddingBottom;
            test.adapter.paddingLeft = test.paddingLeft;
            test.adapter.paddingTop = test.paddingTop;
            test.adapter.paddingRight = test.paddingRight;
        }

        // Set the custom swatch
        if (test.swatchShape != 0) {
            test.adapter.swatchShape = test.swatchShape;
        }

        // Set the custom swatch padding
        if (test.swatchPaddingBottom != 0 || test.swatchPaddingLeft != 0
                || test.swatchPaddingTop != 0 || test.swatchPaddingRight != 0) {
            test.adapter.swatchPaddingLeft = test.dpToPx(test.swatchPaddingLeft);
            test.adapter.swatchPaddingRight = test.dpToPx(test.swatchPaddingRight);
            test.adapter.swatchPaddingTop = test.dpToPx(test.swatchPaddingTop);
            test.adapter.swatchPaddingBottom = test.dpToPx(test.swatchPaddingBottom);
        }

        // Set the custom swatch size
        if (test.swatchHeight != 0 || test.swatchWidth != 0) {
            test.adapter.swatchWidth = test.dpToPx(test.swatchWidth);
            test.adapter.swatchHeight = test.dpToPx(test.swatchHeight);
        }

        // Round buttons use their own background drawable
        if (test.roundButtons) {
            test.buttonDrawable = R.drawable.round_button;
        }
        if (test.buttonDrawable != 0) {
            test.adapter.buttonDrawable = test.buttonDrawable;
        }

        // Set the default color
        if (test.defaultColor != 0) {
            test.adapter.setDefaultColor(test.defaultColor);
        }
        if (test.hideButtons) {
            test.positiveButton.setVisibility(View.GONE);
            test.negativeButton.setVisibility(View.GONE);
        }

        test.positiveButton.setText(test.positiveText);
        test.negativeButton.setText(test.negativeText);
        // The button listeners are inner classes bound to this dialog instance.
        test.positiveButton.setOnClickListener(test.new PositiveButtonListener());
        test.negativeButton.setOnClickListener(test.new NegativeButtonListener());

        test.dialog.show();

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // Copies the current window attributes so only width and height change, to wrap content,
        // after the dialog is shown.
        layoutParams.copyFrom(test.dialog.getWindow().getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        test.dialog.getWindow().setAttributes(layoutParams);


    }

    @Override
    public void onBackPressed() {
        // Back goes through navigateHome, so it returns to the home screen like the Up arrow.
        navigateHome();
    }

    private void navigateHome() {
        // Finishes first, then applies the slide animation, then starts home with
        // FLAG_ACTIVITY_CLEAR_TOP. A home screen already in the task is brought to the front, and
        // the activities above it are closed.
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        Intent intent = new Intent(this, HomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
