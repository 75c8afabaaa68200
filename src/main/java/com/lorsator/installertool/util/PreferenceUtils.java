/*
 * Stores and reads string settings in one private SharedPreferences file reached through the
 * application instance, so every caller shares the same key space.
 */
package com.lorsator.installertool.util;

import android.content.SharedPreferences;

import com.lorsator.installertool.BaseApplication;

public class PreferenceUtils {

    private static final String KEY_SETTING_INFO = "EmaManager";

    public static String getPreference(String key) {
        // A missing key yields "".
        return getPreferenceWithDefault(key, "");
    }

    public static String getPreferenceWithDefault(String key, String defaultValue) {
        // Mode 0 is Context.MODE_PRIVATE.
        return BaseApplication.getInstance().getSharedPreferences(
                KEY_SETTING_INFO, 0).getString(key, defaultValue);
    }

    public static void removePreference(String key) {
        SharedPreferences settings = BaseApplication.getInstance().getSharedPreferences(
                KEY_SETTING_INFO, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        // apply updates the in-memory values at once and writes to disk asynchronously, so a read
        // right after this sees the removal.
        editor.apply();
    }

    public static void putPreference(String key, String value) {
        SharedPreferences settings = BaseApplication.getInstance().getSharedPreferences(
                KEY_SETTING_INFO, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.apply();
    }
}
