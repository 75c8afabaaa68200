/*
 * Declares the operations a meter-data presenter offers to its screen. It loads the meter list and
 * one meter's readings, with results arriving as messages on a supplied Handler. It also fills
 * totals and chart views from those readings. In the implementation shown, prepareInfo must run
 * before fetchCurrentDay, because it records the meter that the fetch uses.
 */
package com.lorsator.installertool.presenter;

import android.content.Context;
import android.os.Handler;

import com.lorsator.installertool.view.DataSlidingTabsView;
import com.lorsator.installertool.view.DataThreeUnitView;
import com.lorsator.installertool.view.DataUnitView;
import com.lorsator.installertool.view.OverWebView;

import java.util.Map;

public interface MeterDataContract {
	int getViewType();
	void bindUnitView(Object data, Context context, String position, DataUnitView dataUnitView);
	Map<String, String> prepareInfo(Object info);
	void renderChart(Object data, String position, OverWebView webView, String loadDate);
	void bindThreeUnitView(Object data, Context context, String position, DataThreeUnitView dataThreeUnitView);
	void clear();
	void fetchCurrentDay(String position,String requestDate, String currentDay, Handler handler);
	void loadMeters(String requestDate, String currentDay, boolean isCharts, Handler handler, String userId, DataSlidingTabsView dataSlidingTabsView);
	void selectMeter(int position, Handler handler);
	int getSelectedIndex();
}
