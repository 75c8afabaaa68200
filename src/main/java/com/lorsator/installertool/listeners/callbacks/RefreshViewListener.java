/*
 * Notified with the UltimateRefreshView once that view is ready.
 */
package com.lorsator.installertool.listeners.callbacks;

import com.lorsator.installertool.view.UltimateRefreshView;

public interface RefreshViewListener {

    void onRefreshViewReady(UltimateRefreshView view);

}
