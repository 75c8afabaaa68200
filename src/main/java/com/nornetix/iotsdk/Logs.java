package com.nornetix.iotsdk;

import android.util.Log;

/**
 * Debug log of the SDK under the tag "iotsdk". Texts such as the module parameters hold the Wi-Fi password, so they
 * are written only when debug logging is switched on for the tag (adb shell setprop log.tag.iotsdk DEBUG).
 */
public class Logs {
    private static final String TAG = "iotsdk";

    public static void log(String message) {
        // Nothing is formatted or written unless DEBUG is loggable for the tag.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            // String.valueOf writes a null message as "null".
            Log.d(TAG, String.valueOf(message));
        }
    }
}
