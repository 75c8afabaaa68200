/*
 * Loads the meters a user can view, tracks the selected one and fetches its readings per day, over
 * a daily or monthly range, or for its whole lifetime. Network results reach the caller's Handler
 * as numbered messages carrying Bundle data. loadMeters fills meterInfoList and showEcuIdList in
 * step, so an index in one matches the other. prepareInfo then stores the chosen meter's ids, and
 * fetchCurrentDay reads them when building its request through makeRequest. Readings come back as
 * a MeterPowerOnCurrentDay, which renderChart turns into a JavaScript call on a web view and
 * bindThreeUnitView turns into three totals.
 */
package com.lorsator.installertool.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import com.lorsator.installertool.R;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.Requester;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.FullMeter;
import com.lorsator.installertool.po.MeterInfo;
import com.lorsator.installertool.po.MeterPowerOnCurrentDay;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.view.DataSlidingTabsView;
import com.lorsator.installertool.view.DataThreeUnitView;
import com.lorsator.installertool.view.DataUnitView;
import com.lorsator.installertool.view.OverWebView;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("Duplicates")
public class MeterDataPresenter implements MeterDataContract {
	/**
	 * 每个ecu的信息
	 */
	private final ArrayList<MeterInfo> meterInfoList;
	/**
	 * 首页展示的ECU列表
	 */
	private final ArrayList<String> showEcuIdList;
	/**
	 * Ids of the selected meter, null until prepareInfo copies them from a MeterInfo;
	 * fetchCurrentDay sends ecuId and systemId, while showEcuId drives getSelectedIndex,
	 * selectMeter and which meter loadMeters reselects.
	 */
	private String ecuId, showEcuId, systemId;
	public MeterDataPresenter() {
		this.meterInfoList = new ArrayList<>();
		this.showEcuIdList = new ArrayList<>();
		this.ecuId = null;
		this.showEcuId = null;
	}

	/**
	 * Turns energy strings into a JSON array for the chart: zero becomes "0", values strictly
	 * between -0.01 and 0.01 are formatted with 4 decimals and the rest with 2, so "0.00456" asks
	 * for 4 and "12.3456" for 2. Null entries stay null, a null or empty list yields null rather
	 * than "[]", and a non-numeric entry makes Double.parseDouble throw NumberFormatException out
	 * of this method.
	 */
	private String listToJsonMeterEnergy(List<String> energies) {
		List<String> orderEnergyList = new ArrayList<>();
		boolean flag = false;
		String energyArrayJson = null;
		if (energies != null && energies.size() > 0) {
			flag = true;
			for (String energyStr : energies) {
				String energy1Str = null;
				if (energyStr != null) {
					Double energy1 = Double.parseDouble(energyStr);
					if (energy1 == 0) {
						energy1Str = "0";
					} else {
						energy1Str = InstallerUtils.formatDoubleTruncated(energy1, energy1 < 0.01 && energy1 > -0.01 ? 4 : 2);
					}
				}
				orderEnergyList.add(energy1Str);
			}
		}
		if (flag) {
			energyArrayJson = GsonHelper.toJson(orderEnergyList);
		}
		return energyArrayJson;
	}
	/**
	 * Power variant with default precision; like the energy variant, null entries stay null.
	 */
	private String listToJsonMeterPower(List<String> powers) {
		List<String> orderPowerList = new ArrayList<>();
		boolean flag = false;
		String powerArrayJson = null;
		if (powers != null && powers.size() > 0) {
			flag = true;
			for (String powerStr : powers) {
				// Unlike the energy variant, zero gets no special case here; every non-null value
				// goes through the formatter.
				orderPowerList.add(powerStr == null ? null : InstallerUtils.formatDoubleTruncated(Double.parseDouble(powerStr), null));
			}
		}
		if (flag) {
			powerArrayJson = GsonHelper.toJson(orderPowerList);
		}
		return powerArrayJson;
	}




	/**
	 * Builds a two-element list: the first map holds only the endpoint under "url" and the second
	 * holds the query parameters. If an exception escapes, the list comes back empty, which
	 * fetchCurrentDay checks before sending. viewType picks the endpoint: "0" is per-day power
	 * with a date, "1" daily energy over a start and end, "2" monthly energy over a start and end,
	 * and "3" lifetime yearly energy with only the two ids. A null viewType makes the string
	 * switch throw, which also ends in the empty list.
	 */
	private List<HashMap<String, String>> makeRequest(String currentEcuId, String systemId, String currentDay, String viewType) {
		List<HashMap<String, String>> requests = new ArrayList<>();
		try {
			String url = "";
			HashMap<String, String> params = new HashMap<>();
			params.put("ecuId", currentEcuId);
			params.put("systemId", systemId);
			// Default endpoint, kept for "0" and for any viewType the switch does not list.
			url = "https://api.monitor.example:9223/api-web/api/view/production/meter/getPowerOnCurrentDay";
			String currentDayStr = null;
			try {
				// Normalised copy of currentDay used for the range ends; if formatting fails it
				// stays null and the failure is only printed.
				currentDayStr = InstallerUtils.formatCache(currentDay, 1);
			}catch (Exception e){
				e.printStackTrace();
			}
			switch (viewType) {
				case "0"://按天
					// Per-day requests send currentDay as given, not the normalised copy.
					params.put("date", currentDay);
					break;
				case "1"://按月
					try{
						// The daily range start is currentDay shifted by 30 days and rebuilt from
						// year, month and day pieces; on a parse failure "start" is left out, but
						// "end" is still added.
						String customDateStr=InstallerUtils.shiftDateByDays(currentDay,30,0,1);
						String startDayStr=InstallerUtils.getYear(customDateStr) + InstallerUtils.getMonth(customDateStr) + InstallerUtils.getDayOfMonth(customDateStr);
						params.put("start", startDayStr);
					}catch (ParseException e){
						e.printStackTrace();
					}
					String endDayStr = InstallerUtils.getYear(currentDayStr) + InstallerUtils.getMonth(currentDayStr) + InstallerUtils.getDayOfMonth(currentDayStr);
					params.put("end", endDayStr);
					url = "https://api.monitor.example:9223/api-web/api/view/production/meter/getDailyEnergyInPeriod";
					break;
				case "2":
					try{
						// The monthly range start is currentDay shifted by 12 months and kept to
						// year and month only, matching the end value below.
						String customDateStr=InstallerUtils.shiftDateByMonths(currentDay,12,0,1);
						String startMonthStr = InstallerUtils.getYear(customDateStr) + InstallerUtils.getMonth(customDateStr);
						params.put("start", startMonthStr);
					}catch (ParseException e){
						e.printStackTrace();
					}

					String endMonthStr = InstallerUtils.getYear(currentDayStr) + InstallerUtils.getMonth(currentDayStr);
					params.put("end", endMonthStr);
					url = "https://api.monitor.example:9223/api-web/api/view/production/meter/getMonthlyEnergyInPeriod";
					break;
				case "3":
                    url = "https://api.monitor.example:9223/api-web/api/view/production/meter/getYearlyEnergyInAll";
					break;
			}
			HashMap<String, String> request = new HashMap<>();

			request.put("url", url);

			requests.add(request);
			requests.add(params);
		} catch (Exception e) {
		 Logger.e(e, MeterDataPresenter.class.getName());
		}
		return requests;
	}
	/**
	 * 发送消息
	 * 发送所有显示的ecuid
	 * @param h
	 */
	private void sendShowList(Handler h) {
		Message m = Message.obtain();
		m.what = 14;
		Bundle b = new Bundle();
		b.putStringArrayList("showList", showEcuIdList);
		m.setData(b);
		h.sendMessage(m);
	}
	/**
	 * 发送更新时间
	 *
	 * @param time
	 * @param h
	 */
	private void sendTime(long time, Handler h) {
		Message m = Message.obtain();
		Bundle b = new Bundle();
		b.putLong("time", time);
		m.what = 15;
		m.setData(b);
		h.sendMessage(m);
	}
	/**
	 * 发送当前tabBar选中按钮对应的数据
	 * @param needSendCurrentTabDay
	 * @param h
	 * @param currentDayMap
	 */
	private void sendCurrentDay(String needSendCurrentTabDay, Handler h, Map<String, MeterPowerOnCurrentDay> currentDayMap) {
		Message m = Message.obtain();
		m.what = 5;
		Bundle b = new Bundle();
		MeterPowerOnCurrentDay currentDay = currentDayMap.get(needSendCurrentTabDay);
		if (currentDay == null) {
			currentDay = new MeterPowerOnCurrentDay();
		}
		b.putParcelable("currentDay", currentDay);
		m.setData(b);
		h.sendMessage(m);
	}
    /**
     * 发送图表数据
     * @param positionKey
     * @param loadDate
     * @param h
     */
    private void sendGraphKey(String positionKey, String loadDate, Handler h) {
        Message m = Message.obtain();
        Bundle b = new Bundle();
        b.putString("graphPosition", positionKey);
        b.putString("graphDate", loadDate);
        m.what = 8;
        m.setData(b);
        h.sendMessage(m);
    }
	@Override
	public void clear() {
		meterInfoList.clear();
		showEcuIdList.clear();
	}

	@Override
	public void renderChart(Object dataO, String position, OverWebView webView, String loadDate) {
		MeterPowerOnCurrentDay data = (MeterPowerOnCurrentDay) dataO;

		if (data != null) {
			List<Long> dateList;
			dateList = data.getTime();
			if (dateList != null && dateList.size() != 0) {
				List<String> dateStringList = new ArrayList<>();
				for (Long dateTime : dateList) {
					String dateStr = InstallerUtils.formatTimestamp(dateTime, 2);
					switch (position) {
						case "0":
							dateStringList.add(InstallerUtils.getHour(dateStr) + ":" + InstallerUtils.getMinute(dateStr));
							break;
						case "1":
							dateStringList.add(InstallerUtils.getDayOfMonth(dateStr));
							break;
						case "2":
							dateStringList.add(InstallerUtils.getMonth(dateStr));
							break;
						case "3":
							dateStringList.add(InstallerUtils.getYear(dateStr));
							break;
					}
				}

				boolean hasProductionPower = false;
				boolean hasConsumptionPower = false;
				boolean hasUsagePower = false;
				String productionPower;
				String consumptionPower;
				String usagePower;
				if ("0".equals(position)) {
					productionPower = listToJsonMeterPower(data.getProductionPower());
					// A null series from the helper becomes both a false flag and, through string
					// concatenation, the literal null in the JavaScript call.
					if (productionPower != null) {
						hasProductionPower = true;
					}
					consumptionPower = listToJsonMeterPower(data.getConsumptionPower());
					if (consumptionPower != null) {
						hasConsumptionPower = true;
					}
					usagePower = listToJsonMeterPower(data.getUsagePower());
					if (usagePower != null) {
						hasUsagePower = true;
					}
				} else {
					productionPower = listToJsonMeterEnergy(data.getProductionEnergy());
					if (productionPower != null) {
						hasProductionPower = true;
					}
					consumptionPower = listToJsonMeterEnergy(data.getConsumptionEnergy());
					if (consumptionPower != null) {
						hasConsumptionPower = true;
					}
					usagePower = listToJsonMeterEnergy(data.getUsageEnergy());
					if (usagePower != null) {
						hasUsagePower = true;
					}
				}
				// The asset path is passed with every slash replaced by '&', so the quoted
				// argument contains no slashes.
				String questionImage = ("file:///android_asset/chartImages/question.png").replaceAll("/", "&");

    			// position is inserted unquoted, so "0" reaches the script as the number 0, while
    			// the labels go in as a JSON array.
    			webView.loadUrl("javascript:dataView(" + position + "," + GsonHelper.toJson(dateStringList) + "," + hasProductionPower + "," + productionPower + "," + hasConsumptionPower + "," + consumptionPower + "," + hasUsagePower + "," + usagePower + ",\"" + questionImage + "\")");

				Log.i("js", "javascript:dataView(" + position + "," + GsonHelper.toJson(dateStringList) + "," + hasProductionPower + "," + productionPower + "," + hasConsumptionPower + "," + consumptionPower + "," + hasUsagePower + "," + usagePower + ",\"" + questionImage + "\")");

				// Returning here keeps the blank call below for the no-data cases only.
				return;
			}
		}

		webView.loadUrl("javascript:dataView('','',false,'',false,'',false,'','')");
	}

	@Override
	public void fetchCurrentDay(String position, String requestDate, String currentDay, Handler h) {
		if (!"--".equals(ecuId)) {
			List<HashMap<String, String>> requests = makeRequest(this.ecuId, this.systemId, requestDate, position);
			if (requests.size() != 0) {
				Requester.getInstance().request(requests.get(0).get("url"), requests.get(1), new DefaultResponseCallback<BaseData<MeterPowerOnCurrentDay>>() {
					@Override
					public Type getEntityType() {
						return new TypeToken<BaseData<MeterPowerOnCurrentDay>>() {
						}.getType();
					}

					@Override
					public void onError(String desc, int code) {
						// An error callback defers to the base class only; unlike onException, it
						// posts no fallback messages.
						super.onError(desc, code);
					}

					@Override
					public void onException(String message, Exception e) {
						super.onException(message, e);
						sendFallback();
					}

					@Override
					public void onSuccess(BaseData<MeterPowerOnCurrentDay> data) {
						Logger.d(data);
						// A parsed response with a non-success code is handled like an exception,
						// through sendFallback.
						if (ResponseCodes.isSuccess(data.getCode())) {
							sendTime(System.currentTimeMillis(), h);

							Message m2 = Message.obtain();
							Bundle b2 = new Bundle();
							b2.putParcelable("currentDay", data.getData());
	                        b2.putString("position", position);
							m2.what = 3;
							m2.setData(b2);
							h.sendMessage(m2);
							Map<String, MeterPowerOnCurrentDay> map = new HashMap<>();
							map.put(position, data.getData());
							// The one-entry map lets sendCurrentDay look the data up by the same
							// key it is given.
							if (position.equals(currentDay)) {
								sendCurrentDay(currentDay, h, map);
							}
						} else {
							sendFallback();
						}
					}

					// Mirrors the success sequence with an empty result and time 0, so the handler
					// still gets a code 3 for this position.
					private void sendFallback() {
						sendTime(0L, h);
						Message m2 = Message.obtain();
						Bundle b2 = new Bundle();
						b2.putParcelable("currentDay", new MeterPowerOnCurrentDay());
						b2.putString("position", position);
						m2.what = 3;
						m2.setData(b2);
						h.sendMessage(m2);
						Map<String, MeterPowerOnCurrentDay> map = new HashMap<>();
						map.put(position, new MeterPowerOnCurrentDay());
						if (position.equals(currentDay)) {
							sendCurrentDay(currentDay, h, map);
						}
					}
				});
			}
		} else {
			// Same messages as sendFallback above, for the placeholder meter.
			sendTime(0L, h);
			Message m2 = Message.obtain();
			Bundle b2 = new Bundle();
			b2.putParcelable("currentDay", new MeterPowerOnCurrentDay());
			b2.putString("position", position);
			m2.what = 3;
			m2.setData(b2);
			h.sendMessage(m2);
			Map<String, MeterPowerOnCurrentDay> map = new HashMap<>();
			map.put(position, new MeterPowerOnCurrentDay());
			if (position.equals(currentDay)) {
				sendCurrentDay(currentDay, h, map);
			}
		}
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public void bindUnitView(Object dataO, Context context, String position, DataUnitView dataUnitView) {

	}

	/**
	 * Records the meter chosen by the caller; these fields feed every later fetchCurrentDay,
	 * selectMeter comparison and getSelectedIndex. The returned map carries the shown id under
	 * "currentShowId" and the timezone name under "timezoneName".
	 */
	@Override
	public Map<String, String> prepareInfo(Object info) {
		MeterInfo currentECUInfo = (MeterInfo) info;
		this.ecuId = currentECUInfo.getEcuId();
		this.showEcuId = currentECUInfo.getShowEcuId();
		this.systemId = currentECUInfo.getSystemId();
		Map<String,String>map=new HashMap<>();
		map.put("currentShowId",currentECUInfo.getShowEcuId());
		map.put("timezoneName",currentECUInfo.getTimezone_name());
		return map;
	}


	/**
	 * Fills the three-value view with production, consumption and usage totals; an empty-string
	 * total is turned into null before formatting. Each formatted list holds the amount at index 0
	 * and the unit at index 1.
	 */
	@Override
	@SuppressWarnings("Duplicates")
	public void bindThreeUnitView(Object dataO, Context context, String position, DataThreeUnitView threeView) {
		MeterPowerOnCurrentDay data = (MeterPowerOnCurrentDay) dataO;
		List<String> production = InstallerUtils.formatNumberWithUnits(("".equals(data.getProductionTotal())) ? null : data.getProductionTotal(), 0);
		List<String> consumption = InstallerUtils.formatNumberWithUnits(("".equals(data.getConsumptionTotal())) ? null : data.getConsumptionTotal(), 0);
		String consumptionTextString = context.getResources().getString(R.string.consumption);
		String consumptionAmountString = consumption.get(0);
		// A negative consumption total is shown without its sign and relabelled with the export
		// string, so "-3.2" appears as "3.2" under export; the "--" placeholder is left alone even
		// though it contains a dash.
		if(!"--".equals(consumptionAmountString) && consumptionAmountString.contains("-")) {
			consumptionAmountString=consumptionAmountString.substring(1);
			consumptionTextString = context.getResources().getString(R.string.export);
		}
		List<String> usage = InstallerUtils.formatNumberWithUnits((("".equals(data.getUsageTotal())) ? null : data.getUsageTotal()), 0);
		Logger.d("datainfo firstList: key: " + production.get(0) + ",value=" + production.get(1));
		Logger.d("datainfo firstList: key: " + consumption.get(0) + ",value=" + consumption.get(1));
		Logger.d("datainfo maxList: key: " + usage.get(0) + ",value=" + usage.get(1));
		threeView.setTexts(production.get(0), production.get(1), consumptionAmountString, consumption.get(1), usage.get(0), usage.get(1), null, consumptionTextString, null);
	}
	/**
	 * 请求meter的信息
	 *
	 * @param h
	 */
	@Override
	@SuppressWarnings("Duplicates")
	public void loadMeters(String requestDate, String currentDay, boolean isCharts, Handler h, String userId, DataSlidingTabsView dataSlidingTabsView) {
		// Requests the user's meters and rebuilds both lists from the response; every outcome ends
		// by posting a selected meter under code 4, or under code 12 for a successful load when
		// isCharts is false. requestDate and currentDay are only echoed back as graphDate and
		// graphPosition on that code 12 path.
		Logger.d(MeterDataPresenter.class.getName());
		HashMap<String, String> params = new HashMap<>();
		params.put("userId", userId);
		Requester.getInstance().request("https://api.monitor.example:9223/api-web/api/view/registration/ecu/checkUserSupportMeter", params, new DefaultResponseCallback<BaseData<FullMeter>>() {

			@Override
			public Type getEntityType() {
				return new TypeToken<BaseData<FullMeter>>() {
				}.getType();
			}

			@Override
			public void onError(String desc, int code) {
				super.onError(desc, code);
				sendFallback();
			}

			@Override
			public void onException(String message, Exception e) {
				super.onException(message, e);
				sendFallback();
			}

			@Override
			public void onFinish(String message) {
			}

			@Override
			public void onSuccess(BaseData<FullMeter> data) {
				if (ResponseCodes.isSuccess(data.getCode())) {
					// Lists are cleared only on a successful code, so an error keeps the previous
					// meters for sendFallback to reuse.
					meterInfoList.clear();
					showEcuIdList.clear();
					sendTime(System.currentTimeMillis(), h);

					Map<String, MeterInfo> maps = data.getData().getMeter();
					// Both lists are appended in the map's iteration order, keeping entry i of
					// showEcuIdList the shown id of meterInfoList entry i.
					for (Map.Entry<String, MeterInfo> entry : maps.entrySet()) {
						MeterInfo meterInfo = entry.getValue();
						meterInfoList.add(meterInfo);
						showEcuIdList.add(meterInfo.getShowEcuId());
					}
					if (meterInfoList.isEmpty()) {
						sendFallback();
						return;
					}
					Message m = Message.obtain();
					// 10 means more than one meter and 11 means a single meter. An empty meter map
					// goes to the fallback above.
					m.what = meterInfoList.size() > 1 ? 10 : 11;
					h.sendMessage(m);
					// Reselects the meter that was shown before the reload if its shown id is
					// still present; otherwise the first meter is used.
					MeterInfo firstInfo = meterInfoList.get(0);
					if (showEcuId != null && showEcuIdList.contains(showEcuId))
						firstInfo = meterInfoList.get(showEcuIdList.indexOf(showEcuId));
					sendShowList(h);
					Message m2 = Message.obtain();
					Bundle b = new Bundle();
					// Chart screens get code 4; otherwise code 12 also carries the date and tab
					// key back to the handler.
					if (isCharts) {
						m2.what = 4;
					} else {
						m2.what = 12;
						b.putString("graphDate", requestDate);
						b.putString("graphPosition", currentDay);
					}
					b.putParcelable("currentECUInfo", firstInfo);
					m2.setData(b);
					h.sendMessage(m2);
				} else {
					// Posts bare code 201 before the regular fallback messages.
					h.sendEmptyMessage(201);
					sendFallback();
				}
			}

			// Keeps the screen usable after a failed or empty load. If the lists still hold
			// meters, it reuses the previously shown meter; otherwise it inserts a single
			// placeholder with ids "--", which later makes fetchCurrentDay skip the network. It
			// then posts time 0, code 11, the show list and code 4. For chart screens it also asks
			// for position "0" first and then every other chart position, all with the same date.
			private void sendFallback() {
				sendTime(0L, h);
				MeterInfo firstInfo = new MeterInfo();
				if (meterInfoList.size() > 0) {
					// showEcuIdList holds shown ids, so look up the shown id; fall back to the first meter
					int index = showEcuIdList.indexOf(showEcuId);
					firstInfo = meterInfoList.get(index >= 0 ? index : 0);
				} else {
					firstInfo.setEcuId("--");
					firstInfo.setShowEcuId("--");
					meterInfoList.add(firstInfo);
					showEcuIdList.add("--");
				}
				Message m = Message.obtain();
				m.what = 11;
				h.sendMessage(m);
				sendShowList(h);
				Message m2 = Message.obtain();
				m2.what = 4;
				Bundle b = new Bundle();
				b.putParcelable("currentECUInfo", firstInfo);
				m2.setData(b);
				h.sendMessage(m2);
				// Failures while reading the chart views or formatting the date are only printed;
				// the messages posted above stay sent.
				try {
						if (isCharts) {
							Map<String, OverWebView> chartViews = dataSlidingTabsView.getChartViewMap();
							String loadDate=dataSlidingTabsView.getChooseDate();
							if (loadDate == null || "".equals(loadDate)) {
								// Without a chosen date, the chart date defaults to today
								// truncated to the day, before both formatting steps.
								loadDate = InstallerUtils.formatDate(InstallerUtils.truncateToDay(new Date()), 1);
							}
							loadDate = InstallerUtils.formatCache(loadDate, 0);
							sendGraphKey("0", loadDate, h);
							for (String  position : chartViews.keySet()) {
								if (!"0".equals(position)) {
									sendGraphKey(position, loadDate, h);
								}
							}
						}
                } catch (Exception e) {
                    e.printStackTrace();
                }
			}
		});
	}
	@Override
	public void selectMeter(int position, Handler h) {
		// Throws IndexOutOfBoundsException for a position outside meterInfoList. Code 4 is posted
		// only when the shown id differs from the current selection; showEcuId itself changes only
		// through prepareInfo.
		MeterInfo currentECUInfo = meterInfoList.get(position);
		if (!currentECUInfo.getShowEcuId().equals(showEcuId)) {
			//发送ecu信息。
			Message m = Message.obtain();
			m.what = 4;
			Bundle b = new Bundle();
			b.putParcelable("currentECUInfo", currentECUInfo);
			m.setData(b);
			h.sendMessage(m);
		}
	}

	@Override
	public int getSelectedIndex() {
		// Returns -1 when showEcuId is null or no longer in the list, for example after clear.
		return showEcuIdList.indexOf(this.showEcuId);
	}
}
