package com.evrevex.settings;

/**
 * Handles the intentions of the Settings screen: it holds the screen (view) and where the settings are kept.
 */
public class SettingPresenter {

    final SettingDataSource dataSource;
    SettingView view;

    public SettingPresenter(SettingDataSource dataSource) {
        this.dataSource = dataSource;
    }
}
