package com.evrevex.settings;

/**
 * The Settings screen as its presenter sees it.
 */
public interface SettingView {

    void initViews();

    void onNotifyToggled(boolean isEnabled);

    void onSoundToggled(boolean isEnabled);

    void onVibrationToggled(boolean isEnabled);

    void openRingtonePicker();

    void openDefaultAppPrompt();

    void showFontSizeDialog();

    void openLanguagePicker();

    void showThemeDialog();
}
