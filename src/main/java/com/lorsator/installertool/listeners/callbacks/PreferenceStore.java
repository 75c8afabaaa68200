/*
 * Minimal store contract: write a string, and read a boolean with a default.
 */
package com.lorsator.installertool.listeners.callbacks;

public interface PreferenceStore {
    void putString(String key, String value);
    boolean getBoolean(String key, boolean def);
}
