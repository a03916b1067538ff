package com.evrevex.settings;

/**
 * Where the Settings screen's values are kept: {@link AppSettings} and the app's preferences,
 * which SettingActivity reads and writes directly.
 */
public class SettingDataSource {

    public SettingDataSource() {
    }
}
