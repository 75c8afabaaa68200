/*
 * Integer codes from the cloud's reply envelope and one test per code. Any code other than 0, 1 or
 * 2 fails all three tests.
 */
package com.lorsator.installertool.net;

/** The cloud's reply codes: 1 is success. */
public final class ResponseCodes {
    public static final int SUCCESS = 1;
    public static final int SESSION_EXPIRED = 0;
    public static final int NO_RESULT = 2;

    private ResponseCodes() {
    }

    public static boolean isSuccess(int code) {
        return code == SUCCESS;
    }

    public static boolean isSessionExpired(int code) {
        return code == SESSION_EXPIRED;
    }

    public static boolean isNoResult(int code) {
        return code == NO_RESULT;
    }
}
