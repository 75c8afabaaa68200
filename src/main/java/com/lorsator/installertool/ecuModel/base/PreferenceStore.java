package com.lorsator.installertool.ecuModel.base;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorsator.installertool.BaseApplication;

/** String values kept in a named SharedPreferences file (e.g. "userlogininfo", "eculogininfo"). */
public class PreferenceStore {

    /** Returns the stored value, or "" when there is none. */
    public String getPreference(String key, String prefsFile) {
        SharedPreferences prefs = BaseApplication.getContext().getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        // A missing key and a stored empty string both come back as "".
        return prefs.getString(key, "");
    }

    public void putPreference(String key, String value, String prefsFile) {
        SharedPreferences prefs = BaseApplication.getContext().getSharedPreferences(prefsFile, Context.MODE_PRIVATE);
        // apply() writes to disk in the background. The new value is readable from this file
        // straight away.
        prefs.edit().putString(key, value).apply();
    }
}
