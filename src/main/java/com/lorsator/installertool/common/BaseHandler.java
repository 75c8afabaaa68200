package com.lorsator.installertool.common;

import com.lorsator.installertool.message.MessageHandler;

/** A main-looper Handler for handlers that override handleMessage; super.handleMessage shows the shared messages. */
public class BaseHandler extends MessageHandler {
    /**
     * This always passes null to MessageHandler; a subclass cannot choose another value.
     */
    public BaseHandler() {
        super(null);
    }
}
