/*
 * Single callback run when an action happens; ActionReceiver calls it once per broadcast.
 */
package com.lorsator.installertool.listeners.callbacks;

public interface ActionListener {
    void onAction();
}
