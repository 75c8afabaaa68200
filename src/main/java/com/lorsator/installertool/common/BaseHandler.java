package com.lorsator.installertool.common;

import android.os.Handler;
import android.os.Looper;

/** A Handler on the main looper, for handlers that override handleMessage. */
public class BaseHandler extends Handler {
    public BaseHandler() {
        super(Looper.getMainLooper());
    }
}
