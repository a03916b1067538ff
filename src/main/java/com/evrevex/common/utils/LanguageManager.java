/*
 * Maps localized language names to ISO 639 codes through a lazily built singleton, and switches
 * the app's locale. setLanguage sets the JVM default locale and updates the application's
 * Resources configuration, so later resource lookups through Global resolve in the chosen
 * language.
 */
package com.evrevex.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evrevex.Global;
import com.evrevex.osp.message.R;

import java.util.HashMap;
import java.util.Locale;

public class LanguageManager {

    private static volatile LanguageManager instance = null;

    /**
     * Keys are the display names as resolved in the locale active when the singleton is first
     * built. Later setLanguage calls do not rebuild them, so looking up a name from another locale
     * returns null.
     */
    public HashMap<String, String> languageCodes = new HashMap<String, String>();

    private LanguageManager() {

        languageCodes.put(getStringResource(R.string.hindi), "hi");
        languageCodes.put(getStringResource(R.string.english), "en");
        languageCodes.put(getStringResource(R.string.telugu), "te");
        languageCodes.put(getStringResource(R.string.tamil), "ta");
        languageCodes.put(getStringResource(R.string.marathi), "mr");
        languageCodes.put(getStringResource(R.string.bengali), "bn");
        languageCodes.put(getStringResource(R.string.french), "fr");
        languageCodes.put(getStringResource(R.string.spanish), "es");
        languageCodes.put(getStringResource(R.string.portuguese), "pt");
        languageCodes.put(getStringResource(R.string.filipino), "tl");
    }

    /**
     * Get a LanguageManager instance
     *
     * @return LanguageManager
     */
    public static LanguageManager getInstance() {

        // Double-checked locking: the volatile field makes the fully constructed instance visible
        // to other threads. The second null check stops two threads that both pass the first check
        // from each constructing an instance.
        if (instance == null) {
            synchronized (LanguageManager.class) {
                if (instance == null)
                    instance = new LanguageManager();
            }
        }

        return instance;
    }


    private static String getStringResource(int id) {
        return Global.getInstance().getResources().getString(id);
    }


    public static void setLanguage(String code) {

        // Null or empty codes fall back to English.
        if (TextUtils.isEmpty(code))
            code = "en";

        Context context = Global.getInstance();

        // The Locale carries only a language, so its country part is empty.
        final Locale locale = new Locale(code);
        Locale.setDefault(locale);
        final Configuration config = new Configuration();
        if (Build.VERSION.SDK_INT >= 24) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        if (Build.VERSION.SDK_INT < 17) {
            context.getApplicationContext().getResources().updateConfiguration(config,
                    context.getResources().getDisplayMetrics());
        }
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        Configuration conf = resources.getConfiguration();
        conf.setLocale(locale);
        resources.updateConfiguration(conf, dm);

    }
}
