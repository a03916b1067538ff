package com.evrevex.settings;

/**
 * Text sizes offered in Settings; the title is the value saved under com.evrevex.fontsizechange.
 */
public enum FontStyle {
    Small("Small"),
    Medium("Medium"),
    Large("Large");

    private final String title;

    FontStyle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
