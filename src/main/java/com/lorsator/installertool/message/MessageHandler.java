package com.lorsator.installertool.message;

import android.os.Handler;
import android.os.Looper;

/** A Handler on the main looper that hands each message to the screen's callback. */
public class MessageHandler extends Handler {
    public MessageHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }
}
