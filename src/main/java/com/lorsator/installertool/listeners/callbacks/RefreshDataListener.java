/*
 * Asked to refresh data for an UltimateRefreshView, given a map of named parameters.
 */
package com.lorsator.installertool.listeners.callbacks;

import com.lorsator.installertool.view.UltimateRefreshView;

import java.util.Map;

public interface RefreshDataListener {

    void onRefreshData(UltimateRefreshView view, Map<String, Object> param);

}
