/*
 * Keeps one process-wide Requester in a static field; getInstance returns null until setInstance
 * runs.
 */
package com.lorsator.installertool.net;

/** Holds the requester that BaseApplication installs. */
public final class RequesterHolder {
    private static Requester instance;

    private RequesterHolder() {
    }

    public static void setInstance(Requester requester) {
        instance = requester;
    }

    public static Requester getInstance() {
        return instance;
    }
}
