/*
 * Broadcast receiver that turns every received broadcast, whatever its intent holds, into one
 * ActionListener.onAction call.
 */
package com.lorsator.installertool.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsator.installertool.listeners.callbacks.ActionListener;

public class ActionReceiver extends BroadcastReceiver {

    private ActionListener listener;

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // There is no null check on the listener, so setListener must run before any broadcast
        // arrives.
        listener.onAction();
    }
}
