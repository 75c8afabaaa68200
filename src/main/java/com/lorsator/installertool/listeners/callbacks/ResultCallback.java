/*
 * Receives a string-to-string result map together with the request code it answers.
 */
package com.lorsator.installertool.listeners.callbacks;

import java.util.Map;

public interface ResultCallback {
    void onResult(Map<String, String> state, int requestCode);
}
