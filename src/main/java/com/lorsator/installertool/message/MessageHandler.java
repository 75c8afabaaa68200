package com.lorsator.installertool.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;

/**
 * A Handler on the main looper that hands each message to the screen's callback. What the callback leaves
 * (returns false for) comes here: the shared messages 300 (a request failed or was refused) and 201 (no data).
 */
public class MessageHandler extends Handler {
    /**
     * Bound to the main looper, so the callback and the toast run on the UI thread whichever
     * thread creates the handler.
     */
    public MessageHandler(Handler.Callback callback) {
        super(Looper.getMainLooper(), callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other code the callback leaves is dropped without a toast.
        if (msg.what == 300 || msg.what == 201) {
            int text = msg.what == 300 ? R.string.register_backend_error : R.string.no_data;
            Toast.makeText(BaseApplication.getContext(), text, Toast.LENGTH_SHORT).show();
        }
    }
}
