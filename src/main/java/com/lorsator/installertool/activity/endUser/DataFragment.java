/*
 * Shows a user's device data as charts in web views, one per tab position, and lets the user
 * choose a device, channel, data type and date. onCreateView picks a presenter, requests the
 * user's device list and builds the views. A successful reply posts message 16, which requests
 * point info and builds picker trees nested by ECU, then inverter, then channel. Each step (chart
 * loading, date stepping, tab and device changes) is an integer message handled in one callback.
 * These steps share the presenter, the current and chart tab positions, and the ECU, inverter and
 * channel indices, so all must be set before a chart is drawn.
 */
package com.lorsator.installertool.activity.endUser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.orhanobut.logger.Logger;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.message.MessageHandler;
import com.lorsator.installertool.listeners.DebouncedClickListener;
import com.lorsator.installertool.net.DefaultResponseCallback;
import com.lorsator.installertool.net.RequesterHolder;
import com.lorsator.installertool.net.ResponseCodes;
import com.lorsator.installertool.po.BaseData;
import com.lorsator.installertool.po.FullUser;
import com.lorsator.installertool.po.InverterInfo;
import com.lorsator.installertool.po.PickerViewChannel;
import com.lorsator.installertool.po.PickerViewECUInverter;
import com.lorsator.installertool.po.PickerViewInverter;
import com.lorsator.installertool.presenter.MeterDataContract;
import com.lorsator.installertool.presenter.DataPresenterFactory;
import com.lorsator.installertool.util.CountryJsBridge;
import com.lorsator.installertool.util.GsonHelper;
import com.lorsator.installertool.util.InstallerUtils;
import com.lorsator.installertool.view.DataSlidingTabsView;
import com.lorsator.installertool.view.DataThreeUnitView;
import com.lorsator.installertool.view.DataTypeItem;
import com.lorsator.installertool.view.DataUnitView;
import com.lorsator.installertool.view.PickerDialog;
import com.lorsator.installertool.view.OverWebView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import skin.support.content.res.SkinCompatResources;

/**
 * All view work runs on the handler built around callback. Network callbacks post messages instead
 * of touching views, except loadDevicePoints, which fills the picker lists straight from its
 * reply.
 */
public class DataFragment extends Fragment {
    private View chartArea;
    private TextView deviceText;
    private DataUnitView unitView;
    private DataThreeUnitView threeUnitView;
    private DataSlidingTabsView slidingTabs;
    private PickerDialog inverterDialog;
    private PickerDialog channelDialog;
    private Context context;
    /**
     * Raw device rows from the device-list request. Each row is read as a map with keys such as
     * ecu_dev_id, inverter_dev_id, type, system_id and an optional channel.
     */
    private List<Object> deviceList = new ArrayList<>();
    private List<String> showList;
    private ImageView arrowView;
    /**
     * Tab position most recently reported by message 7. "0" selects the channel tree in
     * channelPickers, and any other value selects the meter tree in meterChannelPickers.
     */
    private String position = "0";
    /**
     * Maps an inverter type to a JSON list of channel descriptions. loadChannels reads it, so it
     * must be filled by the point-info reply before loadChannels runs.
     */
    Map<String, Object> dcSelectInfo = new HashMap<>();
    /**
     * Point info from the same reply. Message 3 serialises it to JSON and passes it to
     * renderChart.
     */
    Map<String, Object> devicePointInfo = new HashMap<>();
    private LinearLayout bottomLayout;
    private TextView titleView;
    /**
     * True until the first chart page at position "0" finishes loading. That load calls loadMeters
     * instead of fetchCurrentDay, and refreshData sets this back to true.
     */
    private boolean firstLoad = true;
    private LinearLayout leftLayout;
    private ImageButton rightButton;
    private LinearLayout rightLayout;
    /**
     * Lets the channel dialog skip its first selection callback, so setting up the dialog does not
     * post a tab-change message. refreshData sets it to false.
     */
    private boolean skipTabSelect = true;
    /**
     * Lets the inverter dialog skip its first selection callback, so that callback does not call
     * selectMeter. refreshData sets it back to true.
     */
    private boolean skipInverterSelect = true;
    private View headerView;
    private TextView titleText;
    private String userId;
    private LinearLayout headerLayout;
    /**
     * Top level of the device picker, one entry per unique ECU id. Its order follows HashSet
     * iteration, not the order of the server's rows.
     */
    private ArrayList<PickerViewECUInverter> ecuInverters = new ArrayList<>();
    /**
     * Inverter pickers for each ECU. Index [ecu][inverter] here matches the same indices in both
     * channel trees below.
     */
    private ArrayList<List<PickerViewInverter>> inverterPickers = new ArrayList<>();
    /**
     * Channel entries from loadChannels, indexed [ecu][inverter][channel]. Used when position is
     * "0".
     */
    private ArrayList<ArrayList<ArrayList<PickerViewChannel>>> channelPickers = new ArrayList<>();
    /**
     * Channel entries built from the device rows, indexed [ecu][inverter][channel]. Used when
     * position is not "0".
     */
    private ArrayList<ArrayList<ArrayList<PickerViewChannel>>> meterChannelPickers = new ArrayList<>();
    /**
     * Current picker selection. Index chains such as
     * channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex) throw if the lists are
     * still empty or shorter than these indices; inside callback the outer catch logs that.
     */
    private int ecuIndex = 0, inverterIndex = 0, channelIndex = 0, meterChannelIndex = 0;
    private View rootView;
    /**
     * Chart height in dp passed to the page's initView. Zero means it has not been measured yet,
     * and the first page to finish loading then derives it from its own height.
     */
    private float chartHeight = 0;
    /**
     * Tab position whose chart was last shown. Message 7 compares it with the new position to
     * decide whether to reload.
     */
    private String chartPosition = "0";
    /**
     * Data types and their display names, filled together by addTypeItems. A channel-dialog index
     * picks the DataTypeItem at the same index.
     */
    private List<DataTypeItem> tabTitles = new ArrayList<>();
    private List<String> tabNames = new ArrayList<>();
    /**
     * Index last chosen in the channel dialog. The dialog reopens on it.
     */
    private int selectedTab;

    /**
     * View type of the current presenter. Message 13 compares it with the chosen tab's id and
     * swaps the presenter only when they differ.
     */
    private int dataType = 0;

    /**
     * Set in onCreateView from isSupported(). It decides whether the type-switch header, channel
     * dialog and three-unit panel are wired up; when false those fields stay null.
     */
    private boolean hasTabSwitch = false;

    /**
     * Presenter for the current data type. It is replaced on a tab change and is given the handler
     * to post results back to this fragment.
     */
    private MeterDataContract dataController;

    /**
     * Creates the fragment with an empty arguments bundle. No state is passed in here; everything
     * is loaded in onCreateView.
     */
    public static DataFragment newInstance() {
        DataFragment fragment = new DataFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the three picker trees from the device rows and the point-info reply. Rows are
     * grouped by ECU id, then by unique inverter id. Each inverter gets a channel list from
     * loadChannels for its type and a meter list from its own rows. Results are appended, so a
     * second call adds to the lists built by the first.
     */
    private void loadDevicePoints(final List<Object> deviceList) {
        // Each row is round-tripped through JSON to get a map. A row without ecu_dev_id throws a
        // NullPointerException here.
        Set<String> devices = new HashSet<>();
        for (Object device : deviceList) {
            Map<String, Object> map = JSON.parseObject(JSON.toJSONString(device));
            String ecuDevId = map.get("ecu_dev_id").toString();
            devices.add(ecuDevId);
        }
        final List<String> uniqueDevices = new ArrayList<>();
        for (String ecuDevId : devices) {
            uniqueDevices.add(ecuDevId);
        }
        // One type string per row, duplicates included. The list goes to the server as a JSON
        // array under typeList.
        List<String> types = new ArrayList<>();
        for (Object device : deviceList) {
            Map<String, Object> map = JSON.parseObject(JSON.toJSONString(device));
            devices.add(map.get("ecu_dev_id").toString());
            types.add(map.get("type").toString());
        }
        Map<String, String> params = new HashMap<>();
        params.put("typeList", GsonHelper.toJson(types));
        RequesterHolder.getInstance().request("https://api.service.example:9223/api-web/api/view/production/dc/getDevicePointInfo",
                params, new DefaultResponseCallback<BaseData<Object>>() {
            @Override
            public Type getType() {
                return new TypeToken<BaseData<Object>>() {
                }.getType();
            }

            @Override
            public void onSuccess(BaseData<Object> data) {
                // Non-success codes are ignored, so the picker lists stay empty and later index
                // lookups on them fail.
                if (ResponseCodes.isSuccess(data.getCode())) {
                    Object object = data.getData();
                    String json = GsonHelper.toJson(object);
                    // The data object is converted to JSON with Gson and read back as a map, so
                    // its two list entries can be parsed into maps by key.
                    Map<String, Object> map = JSON.parseObject(json, new TypeReference<HashMap<String, Object>>() {
                    });
                    dcSelectInfo = JSON.parseObject(map.get("dcSelectInfoList").toString(), new TypeReference<HashMap<String, Object>>() {
                    });
                    devicePointInfo = JSON.parseObject(map.get("devicePointInfoList").toString(), new TypeReference<HashMap<String, Object>>() {
                    });
                    // The lists added in this loop stay aligned by index. For ECU i,
                    // ecuInverters[i], inverterPickers[i], channelPickers[i] and
                    // meterChannelPickers[i] all describe the same ECU.
                    for (String ecuDevId : uniqueDevices) {
                        PickerViewECUInverter ecuInverter = new PickerViewECUInverter();
                        ecuInverter.setECUID(ecuDevId);
                        List<String> inverterInfoList = new ArrayList<>();
                        for (Object device : deviceList) {
                            Map<String, Object> map1 = JSON.parseObject(JSON.toJSONString(device));
                            if (map1.get("ecu_dev_id").equals(ecuDevId)) {
                                inverterInfoList.add(map1.get("inverter_dev_id").toString());
                            }
                        }
                        // Drops duplicate inverter ids from rows that share an inverter, for
                        // example one row per channel. The rebuilt list follows HashSet order.
                        Set<String> inverterInforSet = new HashSet<>(inverterInfoList);
                        inverterInfoList.clear();
                        for (String inverterInfo : inverterInforSet) {
                            inverterInfoList.add(inverterInfo);
                        }
                        List<String> inverterIDList = inverterInfoList;
                        ArrayList<PickerViewInverter> list = new ArrayList<>();
                        ArrayList<ArrayList<PickerViewChannel>> channelPickersInList = new ArrayList<>();
                        ArrayList<ArrayList<PickerViewChannel>> meterChannelPickersInList = new ArrayList<>();
                        // For each inverter, the type and system id come from the last matching
                        // row. For example, two rows for inverter X with channels "1" and "2" give
                        // a meter list of two entries, "1" and "2".
                        for (String inverterID : inverterIDList) {
                            ArrayList<PickerViewChannel> pickers = new ArrayList<>();
                            ArrayList<PickerViewChannel> pickers2 = new ArrayList<>();
                            PickerViewInverter inverterPicker = new PickerViewInverter();
                            inverterPicker.setInverterID(inverterID);
                            for (Object device : deviceList) {
                                Map<String, Object> map1 = JSON.parseObject(JSON.toJSONString(device));
                                // Every device row for this inverter adds one channel entry; the
                                // channel list from loadChannels is added once per inverter below.
                                if (map1.get("inverter_dev_id").equals(inverterID)) {
                                    inverterPicker.setInverterType(map1.get("type").toString());
                                    inverterPicker.setSystemId(map1.get("system_id").toString());
                                    PickerViewChannel pickerViewChannel = new PickerViewChannel();
                                    pickerViewChannel.setChannel(map1.containsKey("channel") ? map1.get("channel").toString() : "");
                                    pickerViewChannel.setType(map1.get("type").toString());
                                    pickers.add(pickerViewChannel);
                                    pickers2.add(pickerViewChannel);
                                } else if (!map1.containsKey("channel") && map1.get("inverter_dev_id").equals(inverterID)) {
                                    PickerViewChannel pickerViewChannel = new PickerViewChannel();
                                    pickerViewChannel.setChannel(map1.get("channel").toString());
                                    pickers2.add(pickerViewChannel);
                                }
                            }
                            // Needs dcSelectInfo to hold this inverter's type, which is why it
                            // runs only after dcSelectInfo is assigned above.
                            channelPickersInList.add(loadChannels(inverterPicker.getInverterType()));
                            // One meter list per inverter, in the same order as list, so
                            // meterChannelIndex lines up with the inverter chosen at
                            // inverterIndex.
                            meterChannelPickersInList.add(pickers2);
                            inverterPicker.setChannelList(pickers);
                            inverterPicker.setChannelList2(pickers);
                            list.add(inverterPicker);
                        }
                        // The trees are appended only after the whole ECU is built, so every
                        // top-level index has its matching lists.
                        meterChannelPickers.add(meterChannelPickersInList);
                        channelPickers.add(channelPickersInList);
                        ecuInverter.setDcList(list);
                        ecuInverters.add(ecuInverter);
                        inverterPickers.add(list);

                    }

                }
            }
        });
    }

    /**
     * Turns the JSON channel list stored for an inverter type into picker entries. Each entry's
     * label is the description, its query channel is query_channel, and its type is dc_key.
     */
    private ArrayList<PickerViewChannel> loadChannels(String type) {
        ArrayList<PickerViewChannel> pickers = new ArrayList<>();
        // An unknown type gives null here and throws a NullPointerException. That exception goes
        // to the response callback that called this method.
        String info = dcSelectInfo.get(type).toString();
        List<HashMap<String, Object>> mapList = JSON.parseObject(info, new TypeReference<ArrayList<HashMap<String, Object>>>() {
        });
        for (HashMap<String, Object> map : mapList) {
            PickerViewChannel pickerViewChannel = new PickerViewChannel();
            pickerViewChannel.setChannel(map.get("description").toString());
            pickerViewChannel.setQueryChannel(map.get("query_channel").toString());
            pickerViewChannel.setType(map.get("dc_key").toString());
            pickers.add(pickerViewChannel);
        }
        return pickers;
    }

    /**
     * Requests every device with its ECU for the last logged-in user. On success it stores the
     * rows and posts message 16, so loadDevicePoints runs on the handler rather than in the
     * network callback.
     */
    private void fetchDcList() {
        Map<String, String> params = new HashMap<>();
        userId = BaseApplication.getLastUser().getUser().getId();
        params.put("userId", userId);
        RequesterHolder.getInstance().request("https://api.service.example:9223/api-web/api/view/registration/dc/getAllDCWithECUBelowUser", params,
                new DefaultResponseCallback<BaseData<List<Object>>>() {
                    @Override
                    public Type getType() {
                        return new TypeToken<BaseData<List<Object>>>() {
                        }.getType();
                    }

                    @Override
                    public void onSuccess(BaseData<List<Object>> data) {
                        if (ResponseCodes.isSuccess(data.getCode())) {
                            deviceList = data.getData();
                            Message message = Message.obtain();
                            message.what = 16;
                            handler.sendMessage(message);
                        }
                    }
                });

    }

    /**
     * Binds the views. The tab-switch parts are bound only when hasTabSwitch is true. context must
     * already be set, because both dialogs are built with it.
     */
    private void initViews(View view) {
        userId = BaseApplication.getLastUser().getUser().getId();
        rootView = view.findViewById(R.id.llLeftContent);
        headerView = view.findViewById(R.id.rl_top);
        chartArea = view.findViewById(R.id.ll_chart_area);
        bottomLayout = view.findViewById(R.id.bottom_layout);
        titleView = view.findViewById(R.id.tv_title);
        deviceText = view.findViewById(R.id.tv_device);
        arrowView = view.findViewById(R.id.arrow_icon);
        unitView = view.findViewById(R.id.data_unit_panel);

        // rightLayout and headerLayout stay null when tab switching is off. resizeChartArea checks
        // for that.
        if (hasTabSwitch) {
            rightLayout = view.findViewById(R.id.right_layout1);
            threeUnitView = view.findViewById(R.id.three_unit_data_panel);
            headerLayout = view.findViewById(R.id.llLeftTitle2);
            titleText = view.findViewById(R.id.tv_title2);
            leftLayout = view.findViewById(R.id.llLeftTitle);
            leftLayout.setOnClickListener(clickListener);
            rightButton = view.findViewById(R.id.img_select);
            rightButton.setOnClickListener(clickListener);

            channelDialog = new PickerDialog(context, R.style
                    .transparentWindow);
            channelDialog.setListener(new PickerDialog.SelectionListener() {
                @Override
                public void onSelected(int position) {
                    // Posts message 13 with the chosen DataTypeItem. The index is saved either
                    // way, so reopening the dialog highlights it even when the post was skipped.
                    if (!skipTabSelect) {
                        Message message = Message.obtain();
                        Bundle bundle = new Bundle();
                        message.what = 13;
                        DataTypeItem dataTypeItem = tabTitles.get(position);
                        bundle.putParcelable("currentTitle", dataTypeItem);
                        message.setData(bundle);
                        handler.sendMessage(message);
                    } else {
                        skipTabSelect = false;
                    }
                    selectedTab = position;
                }
            });

            // Fills tabTitles and tabNames together, so a dialog index picks the matching title.
            DataPresenterFactory.addTypeItems(context, tabTitles, tabNames);
            channelDialog.setItems(tabNames);
        }

        inverterDialog = new PickerDialog(context, R.style.transparentWindow);
        inverterDialog.setListener(new PickerDialog.SelectionListener() {
            @Override
            public void onSelected(int position) {
                // Hands the chosen meter index and the handler to the presenter, which does the
                // reload.
                if (!skipInverterSelect) {
                    dataController.selectMeter(position, handler);
                } else {
                    skipInverterSelect = false;
                }
            }
        });
        // The sliding tabs get the handler so they can post date and position messages into
        // callback.
        slidingTabs = view.findViewById(R.id.sl_tabs);
        slidingTabs.attach(context, handler);
    }


    /**
     * Handles clicks on the title and device views. Both title controls open the channel dialog on
     * the saved tab. The device text and arrow open either the three-level picker or the inverter
     * dialog.
     */
    private DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        protected void onDebouncedClick(View v) {
            switch (v.getId()) {

                case R.id.llLeftTitle:
                    channelDialog.selectIndex(selectedTab);
                    channelDialog.show();
                    break;

                case R.id.img_select:
                    channelDialog.selectIndex(selectedTab);
                    channelDialog.show();
                    break;
                case R.id.tv_device:
                case R.id.arrow_icon:

                    // View type 2 uses the nested ECU, inverter and channel picker. Other types
                    // use the flat inverter dialog, opened on the presenter's current index.
                    if (dataController.getViewType() == 2) {
                        showPicker();
                    } else {
                        inverterDialog.selectIndex(dataController.getSelectedIndex());
                        inverterDialog.show();
                    }
                    break;
            }
        }
    };

    /**
     * Handles every message code in one switch. Any exception, including index errors from empty
     * picker lists, is logged by the outer catch, and the message is then treated as handled. The
     * method returns false on every path.
     */
    private Handler.Callback callback = new Handler.Callback() {

        @SuppressLint({"SetJavaScriptEnabled", "SetTextI18n"})
        @Override
        public boolean handleMessage(final Message message) {
            Bundle bundle = message.getData();
            // Read for every code, but only the date messages (0, 1, 2 and 6) use it. It is null
            // when the bundle has no such key.
            final String chosenDate = (String) bundle.get("chooseDate");
            try {
                Logger.d("handler :" + message.what);
                switch (message.what) {
                    // Tab position changed. The bottom panel's visibility, the chart height and
                    // the device label follow the new position, and the chart reloads when the
                    // move is to a neighbouring tab.
                    case 7:

                        position = (String) bundle.get("position");

                        // Position "0" with a sync-discharge, step-reduction or "ALL" channel, or
                        // a query channel containing "O", hides the bottom panel. Because && binds
                        // tighter than ||, the "O" test is paired with the position check.
                        if (!"0".equals(position)) {
                            bottomLayout.setVisibility(View.VISIBLE);

                        } else if (!channelPickers.isEmpty() && ((getResources().getString(R.string.dc_sync_discharge)).equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                || (getResources().getString(R.string.dc_step_reduction)).equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                || "ALL".equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                || channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getQueryChannel().contains("O") && "0".equals(position))) {
                            bottomLayout.setVisibility(View.INVISIBLE);
                        }
                        // Only view type 2 has channel trees. Other types label the device with
                        // the ECU alone.
                        if (dataController.getViewType() == 2) {
                            if ("0".equals(position)
                                    && ((getResources().getString(R.string.dc_sync_discharge)).equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                    || (getResources().getString(R.string.dc_step_reduction)).equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                    || "ALL".equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                    || channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getQueryChannel().contains("O") && "0".equals(position))) {

                                WindowManager wm = (WindowManager) DataFragment.this.getContext()
                                        .getSystemService(Context.WINDOW_SERVICE);
                                int height = wm.getDefaultDisplay().getHeight();

                                // Full-height charts take the display height minus 200 pixels. For
                                // example, a 2340-pixel display gives 2140.
                                chartArea.getLayoutParams().height = height - 200;

                            } else {
                                resizeChartArea();
                            }
                            // When the first meter entry has a blank label, rows carried no
                            // channel field, so the label is the inverter alone.
                            if (!"0".equals(position)) {
                                if (!"".equals(meterChannelPickers.get(0).get(0).get(0).getPickerViewText())) {
                                    deviceText.setText(inverterPickers.get(ecuIndex).get(inverterIndex).getPickerViewText() + "(" +
                                            meterChannelPickers.get(ecuIndex).get(inverterIndex).get(meterChannelIndex).getPickerViewText() + ")");
                                } else if ("".equals(meterChannelPickers.get(0).get(0).get(0).getPickerViewText())) {
                                    deviceText.setText(inverterPickers.get(ecuIndex).get(inverterIndex).getPickerViewText());
                                }
                            } else {
                                deviceText.setText(inverterPickers.get(ecuIndex).get(inverterIndex).getPickerViewText() + "(" +
                                        channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText() + ")");
                            }

                        } else {
                            deviceText.setText(ecuInverters.get(ecuIndex).getPickerViewText());
                        }
                        // A null position skips the reload but has already been saved into
                        // position above.
                        if (position != null) {
                            int p = Integer.parseInt(position);
                            int pc = Integer.parseInt(chartPosition);

                            // Reloads only when the new tab is the same tab or next to the last
                            // one. For example, going from "1" to "2" reloads, but going from "1"
                            // to "3" saves "3" and returns. chartPosition is updated before the
                            // return either way.
                            boolean adjacent = p + 1 == pc || p - 1 == pc || p == pc;
                            chartPosition = position;
                            if (!adjacent) {
                                return false;
                            }
                            // Tabs without a web view have no chart to load.
                            if (!slidingTabs.getChartViewMap().containsKey(position)) {
                                return false;
                            }
                            // The date goes through formatCache before it becomes the chart
                            // message's graphDate.
                            String date = InstallerUtils.formatCache(slidingTabs.getChooseDate(), 0);
                            sendChartMessage(position, date);
                        }
                        break;
                    // Passes the parsed day data to the factory, which routes it to the presenter
                    // and unit panels for the current data type and chart position.
                    case 5:
                        Parcelable currentDay = bundle.getParcelable("currentDay");
                        if (currentDay != null) {
                            DataPresenterFactory
                                    .dispatchData(dataType, dataController, currentDay, context, chartPosition, unitView, threeUnitView);

                        }
                        break;
                    // The date request finished. Re-enables the date buttons and shows the date.
                    case 0:
                        slidingTabs.enableButtons();
                        updateDateText(chosenDate);
                        break;

                    // The request failed, so only the date buttons are re-enabled.
                    case -1:
                        slidingTabs.enableButtons();
                        break;

                    // A date was chosen. The current chart reloads first, then every other tab's
                    // chart reloads with the same formatted date.
                    case 6:
                        slidingTabs.enableButtons();
                        updateDateText(chosenDate);
                        Map<String, OverWebView> webViewMap = slidingTabs.getChartViewMap();
                        String formattedDate = InstallerUtils.formatCache(chosenDate, 0);
                        sendChartMessage(chartPosition, formattedDate);
                        for (String key : webViewMap.keySet()) {
                            if (!key.equals(chartPosition)) {
                                sendChartMessage(key, formattedDate);
                            }
                        }
                        break;
                    // Steps back one day from the shown date, then reloads charts as in case 6,
                    // starting with the current one.
                    case 1:
                        String chooseDate = InstallerUtils.getPreviousDay(chosenDate, 1);
                        slidingTabs.enableButtons();
                        updateDateText(chooseDate);
                        slidingTabs.setChooseDate(chooseDate);
                        webViewMap = slidingTabs.getChartViewMap();
                        formattedDate = InstallerUtils.formatCache(chooseDate, 0);
                        sendChartMessage(chartPosition, formattedDate);
                        for (String key : webViewMap.keySet()) {
                            if (!key.equals(chartPosition)) {
                                sendChartMessage(key, formattedDate);
                            }
                        }
                        break;
                    // Steps forward one day and reloads charts in the same order as case 1.
                    case 2:
                        chooseDate = InstallerUtils.getNextDay(chosenDate, 1);
                        slidingTabs.enableButtons();
                        updateDateText(chooseDate);
                        slidingTabs.setChooseDate(chooseDate);
                        webViewMap = slidingTabs.getChartViewMap();
                        formattedDate = InstallerUtils.formatCache(chooseDate, 0);
                        sendChartMessage(chartPosition, formattedDate);
                        for (String key : webViewMap.keySet()) {
                            if (!key.equals(chartPosition)) {
                                sendChartMessage(key, InstallerUtils.formatCache(formattedDate, 0));
                            }
                        }
                        break;

                    // Posted by fetchDcList once deviceList holds the server's rows.
                    case 16:

                        loadDevicePoints(deviceList);
                        break;
                    // Draws data into one tab's web view. A missing view or position ends the case
                    // without drawing.
                    case 3:
                        final String graphPosition = (String) bundle.get("position");
                        OverWebView overWebView = slidingTabs.getChartViewMap().get(graphPosition);

                        if (overWebView == null || graphPosition == null) {
                            return false;
                        }

                        // devicePointInfo is passed as JSON, so it is only filled in after the
                        // point-info reply has arrived.
                        dataController.renderChart(bundle.getParcelable("currentDay"), graphPosition, overWebView, GsonHelper.toJson(devicePointInfo));

                        // The returned chart option is only logged.
                        overWebView.evaluateJavascript("javascript:getOptionToJava()",
                                new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        Logger.d("create chart: position: " + graphPosition + ",value=" + s);
                                    }
                                });
                        break;

                    // Makes the device label and arrow open a device picker and adds left padding
                    // for the arrow.
                    case 10:

                        titleView.setPadding(InstallerUtils.dpToPx(context, 40), InstallerUtils.dpToPx(context, 12),
                                InstallerUtils.dpToPx(context, 15), InstallerUtils.dpToPx(context, 30));
                        deviceText.setOnClickListener(clickListener);
                        arrowView.setVisibility(View.VISIBLE);
                        arrowView.setOnClickListener(clickListener);
                        break;
                    // Turns off device picking. The label and arrow get empty listeners, the arrow
                    // is hidden and the left padding is removed.
                    case 11:

                        titleView.setPadding(0, InstallerUtils.dpToPx(context, 12), InstallerUtils.dpToPx(context, 15),
                                InstallerUtils.dpToPx(context, 30));
                        deviceText.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            protected void onDebouncedClick(View view) {

                            }
                        });
                        arrowView.setVisibility(View.GONE);
                        arrowView.setOnClickListener(new DebouncedClickListener() {
                            @Override
                            protected void onDebouncedClick(View view) {

                            }
                        });
                        break;
                    // Loads the chart page into the web view for graphPosition and, once it has
                    // loaded, starts the data request. sendChartMessage posts this code.
                    case 8:


                        // Uses the same full-height rule as case 7, but here the label shows the
                        // inverter alone.
                        if (dataController.getViewType() == 2) {
                            if ("0".equals(position)
                                    && ((getResources().getString(R.string.dc_sync_discharge)).equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                    || (getResources().getString(R.string.dc_step_reduction)).equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                    || "ALL".equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText()))
                                    || channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getQueryChannel().contains("O") && "0".equals(position)) {
                                WindowManager wm = (WindowManager) DataFragment.this.getContext()
                                        .getSystemService(Context.WINDOW_SERVICE);
                                int height = wm.getDefaultDisplay().getHeight();

                                chartArea.getLayoutParams().height = height - 200;
                                deviceText.setText(inverterPickers.get(ecuIndex).get(inverterIndex).getPickerViewText());
                            }

                        }

                        // requireNonNull throws when a key is missing, and the outer catch logs
                        // it.
                        final String graphPosition1 = (String) Objects.requireNonNull(bundle.get("graphPosition"));
                        final String graphDate = (String) Objects.requireNonNull(bundle.get("graphDate"));

                        // Positions without a web view are skipped.
                        OverWebView chartView2 = slidingTabs.getChartViewMap().get(graphPosition1);
                        if (chartView2 != null) {
                            WebView webView = chartView2;
                            webView.getSettings().setJavaScriptEnabled(true);// 支持js
                            webView.setBackgroundColor(2);
                            webView.setScrollContainer(false);
                            webView.setHorizontalScrollBarEnabled(false);
                            webView.setVerticalScrollBarEnabled(false);
                            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                            // The page can reach this bridge under the name dataChartFunction.
                            webView.addJavascriptInterface(new CountryJsBridge
                                            (context),
                                    "dataChartFunction");
                            // The page path comes from the current data type's folder in the app
                            // assets.
                            webView.loadUrl("file:///android_asset/" + DataPresenterFactory.typeName(dataType) + "/chart.html");
                            webView.setWebViewClient(new WebViewClient() {
                                @Override
                                public void onPageFinished(WebView view, String url) {
                                    super.onPageFinished(view, url);
                                    float d = context.getResources().getDisplayMetrics().density;
                                    // Measured once, from the first page to finish: (view height -
                                    // 10) / density. For example, 1090 pixels at density 3 gives
                                    // 360 dp.
                                    if (chartHeight == 0) {
                                        chartHeight = (view.getHeight() - 10) / d;
                                    }
                                    // View type 2 passes a skin file name as an extra argument to
                                    // initView. Other types first recompute chartHeight with
                                    // resizeChartArea.
                                    if (dataController.getViewType() == 2) {

                                        view.loadUrl("javascript:initView(" + chartHeight + ",'skin-white.apk'," +
                                                "'" + BaseApplication.getLanguage() + "')");

                                    } else {
                                        resizeChartArea();
                                        view.loadUrl("javascript:initView(" + (chartHeight) + ","
                                                + "'" + BaseApplication.getLanguage() + "')");

                                    }

                                    // The first load at position "0" starts the meter list through
                                    // loadMeters. Later loads fetch data only when this page is
                                    // the chart on screen.
                                    if (firstLoad && "0".equals(graphPosition1)) {
                                        dataController.loadMeters(graphDate, "0", true, handler, userId, slidingTabs);
                                        firstLoad = false;
                                    } else {
                                        // In view type 2, the request is built from the current
                                        // ECU, inverter and channel indices, so the picker lists
                                        // must already be filled.
                                        if (chartPosition.equals(graphPosition1)) {
                                            if (dataController.getViewType() == 2) {
                                                InverterInfo inverterInfo = new InverterInfo();
                                                inverterInfo
                                                        .setEcu_dev_id(ecuInverters.get(ecuIndex).getECUID());
                                                inverterInfo.setInverter_dev_id(inverterPickers.get(ecuIndex).get(inverterIndex).getInverterID());
                                                inverterInfo.setSystem_id(inverterPickers.get(ecuIndex).get(inverterIndex).getSystemId());
                                                inverterInfo.setType(inverterPickers.get(ecuIndex).get(inverterIndex).getInverterType());
                                                inverterInfo.setChannel(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getChannel());
                                                inverterInfo.setQueryChannel(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getQueryChannel());
                                                // Overwrites the channel set two lines above. At
                                                // position "0" it holds the channel entry's dc_key
                                                // type; elsewhere it holds the meter entry's raw
                                                // channel.
                                                inverterInfo.setChannel("0".equals(position) ?
                                                        channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getType()
                                                        : meterChannelPickers.get(ecuIndex).get(inverterIndex).get(meterChannelIndex).getChannel());

                                                dataController.prepareInfo(inverterInfo);
                                            }
                                            // Argument order here is graph position, date, then
                                            // chart position.
                                            dataController.fetchCurrentDay(graphPosition1, graphDate, chartPosition, handler);
                                        }
                                    }


                                }

                            });
                        }
                        break;
                    // A new ECU info was chosen. The presenter derives the label and time zone
                    // from it, then every tab's chart reloads with the chosen date.
                    case 4:

                        Map<String, String> currentParameters = dataController.prepareInfo(bundle.getParcelable("currentECUInfo"));
                        deviceText.setText(currentParameters.get("currentShowId"));
                        // 如果ecuInfo的时区不同，需要重新加载数据
                        String timeZoneName = currentParameters.get("timezoneName");
                        if (!InstallerUtils.isSameTimeZone(timeZoneName)) {
                            slidingTabs.loadInitialData();

                        }
                        // Read after any reload of the initial data, so charts use the date that
                        // reload may have changed.
                        final String date = slidingTabs.getChooseDate();
                        Map<String, OverWebView> chartViewMap = slidingTabs.getChartViewMap();
                        for (String key : chartViewMap.keySet()) {
                            formattedDate = InstallerUtils.formatCache(date, 0);
                            sendChartMessage(key, formattedDate);
                        }
                        break;
                    // Same as case 4 but reloads only through fetchCurrentDay. When the time zone
                    // differs, the date is re-read after loadInitialData.
                    case 12:
                        bundle = message.getData();
                        currentParameters = dataController.prepareInfo(bundle.getParcelable("currentECUInfo"));
                        String ecuGraphPosition = (String) Objects.requireNonNull(bundle.get("graphPosition"));
                        deviceText.setText(currentParameters.get("currentShowId"));
                        String ecuGraphDate = bundle.getString("graphDate");
                        String timeZoneName2 = currentParameters.get("timezoneName");
                        if (!InstallerUtils.isSameTimeZone(timeZoneName2)) {
                            slidingTabs.loadInitialData();
                            ecuGraphDate = InstallerUtils.formatCache(slidingTabs.getChooseDate(), 0);
                        }

                        // chartPosition goes first here and the message's graph position third,
                        // the reverse of the call in case 8.
                        dataController.fetchCurrentDay(chartPosition, ecuGraphDate, ecuGraphPosition, handler);
                        break;

                    // typeId stays -1 for a null item, and getName below then throws, which the
                    // outer catch logs.
                    case 13: // Tab Changed

                        DataTypeItem typeItem = bundle.getParcelable("currentTitle");
                        int typeId = -1;
                        if (null != typeItem) {
                            typeId = typeItem.getId();
                        }
                        // A new presenter comes from the factory, which also swaps the bottom and
                        // right layouts for that type. dataType then takes the new presenter's
                        // view type.
                        if (typeId != dataType) {
                            dataController =
                                    DataPresenterFactory.switchTypeLayout(typeId, bottomLayout, rightLayout);
                            dataType = dataController.getViewType();
                        }
                        Resources res = context.getResources();
                        // The inverter type is titled with the main-information string. Every
                        // other type uses its own name.
                        if (typeItem.getName().equals(res.getString(R.string.pick_title_inverter))) {
                            String titleInverter = res.getString(R.string.main_information);
                            titleView.setText(titleInverter + ":");
                        } else {
                            titleView.setText(typeItem.getName() + ":");
                        }
                        titleText.setText(typeItem.getName());
                        // Reloads the meter list for the new type at the current chart position
                        // and date.
                        dataController.loadMeters(InstallerUtils.formatCache(slidingTabs.getChooseDate(), 0), chartPosition, false, handler, userId, slidingTabs);
                        break;
                    // The presenter's list of meter labels fills the inverter dialog, and a copy
                    // is kept in showList.
                    case 14:
                        inverterDialog.setItems(bundle.getStringArrayList("showList"));
                        showList = bundle.getStringArrayList("showList");
                        break;
                    // A new inverter was chosen. The panel visibility and chart size follow
                    // position, then the presenter gets the inverter info and the chart reloads.
                    case 17:

                        if (!"0".equals(position)) {
                            bottomLayout.setVisibility(View.VISIBLE);
                            resizeChartArea();
                        } else if ((getResources().getString(R.string.dc_sync_discharge)).equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                || (getResources().getString(R.string.dc_step_reduction)).equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                || "ALL".equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                                || channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getQueryChannel().contains("O") && "0".equals(position)) {
                            bottomLayout.setVisibility(View.INVISIBLE);


                        }
                        Bundle bundle1 = message.getData();
                        InverterInfo inverterInfo = bundle1.getParcelable("currentInverterInfo");
                        dataController.prepareInfo(inverterInfo);


                        // Position "0" labels with the inverter id and the channel from
                        // channelPickers. Other positions use the meter channel.
                        if ("0".equals(position)) {
                            deviceText.setText(inverterPickers.get(ecuIndex).get(inverterIndex).getInverterID() +
                                    "(" + channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getChannel() + ")");
                        } else {
                            if ("".equals(inverterPickers.get(ecuIndex).get(inverterIndex))) {
                                deviceText.setText(inverterPickers.get(ecuIndex).get(inverterIndex).getInverterID());
                            } else {
                                deviceText.setText(inverterPickers.get(ecuIndex).get(inverterIndex).getInverterID() +
                                        "(" + meterChannelPickers.get(ecuIndex).get(inverterIndex).get(meterChannelIndex).getChannel() + ")");
                            }
                        }

                        // Fetches with the saved position, then also posts message 8 for the chart
                        // position so its page reloads.
                        dataController.fetchCurrentDay(position, bundle1.getString("graphDate"),
                                (String) Objects.requireNonNull(bundle1.get("graphPosition")),
                                handler);
                        String chooseDate1 = slidingTabs.getChooseDate();
                        String position1 = InstallerUtils.formatCache(chooseDate1, 0);
                        sendChartMessage(chartPosition, position1);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.e(e, "DataFragmentCopy");
            }
            return false;
        }
    };

    /**
     * Messages sent here are passed to callback. The presenter, sliding tabs and dialogs all post
     * through this handler.
     */
    private Handler handler = new MessageHandler(callback);

    /**
     * Clears the presenter and reloads meters when the fragment is shown again. firstLoad is set
     * back to true, so the next position-"0" page starts with loadMeters.
     */
    private void refreshData() {
        dataController.clear();
        firstLoad = true;
        // The tab dialog's next selection posts a change, while the inverter dialog skips its next
        // callback again.
        skipTabSelect = false;
        skipInverterSelect = true;
        context.getSharedPreferences("EmaManager", Context.MODE_PRIVATE);
        userId = BaseApplication.getLastUser().getUser().getId();
        String graphDate = null;
        try {
            graphDate = InstallerUtils.formatCache(slidingTabs.getChooseDate(), 0);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // A ParseException leaves graphDate null, and loadMeters is still called with it.
        dataController.loadMeters(graphDate, chartPosition, true, handler, userId, slidingTabs);
    }

    /**
     * Splits the root's inner height 80/20 between the chart area and the bottom panels, then
     * derives chartHeight in dp. For example, mainHeight 2000 gives a 1600-pixel chart and
     * 400-pixel panels. With density 3, a 150-pixel header, no second header and 300 pixels of
     * tabs and calendar, the result is (1600 - 150 - 370) / 3 = 360.
     */
    private void resizeChartArea() {

        // Screens shorter than 1920 pixels keep the layout heights from XML and the current
        // chartHeight.
        if (getResources().getDisplayMetrics().heightPixels < 1920) {
            return;
        }
        int top = rootView.getMeasuredHeight();
        int padding = rootView.getPaddingBottom() + rootView.getPaddingTop();
        int mainHeight = top - padding;
        // A negative height means the padding is larger than the measured height, as can happen
        // before layout, so sizes are left unchanged.
        if (mainHeight < 0) {
            return;
        }
        int chartAreaHeight = (int) (0.8 * mainHeight);
        chartArea.getLayoutParams().height = chartAreaHeight;
        bottomLayout.getLayoutParams().height = (int) (0.2 * mainHeight);
        if (rightLayout != null) {
            rightLayout.getLayoutParams().height = (int) (0.2 * mainHeight);
        }

        float d = context.getResources().getDisplayMetrics().density;
        int height =
                chartAreaHeight - headerView.getMeasuredHeight() - (headerLayout != null ? headerLayout.getMeasuredHeight() : 0);

        // The 70 is a fixed extra margin, in pixels, taken out before converting to dp.
        height -= (slidingTabs.getSelectTypeHeight() + slidingTabs.getCalendarHeight() + 70);
        chartHeight = height / d;

    }

    /**
     * Posts message 8 so a tab's chart page loads for the given position and date. The second
     * argument is the date.
     */
    private void sendChartMessage(String position, String position1) {
        Message message1 = Message.obtain();
        Bundle bundle1 = new Bundle();
        bundle1.putString("graphPosition", position);
        bundle1.putString("graphDate", position1);
        message1.what = 8;
        message1.setData(bundle1);
        handler.sendMessage(message1);
    }

    /**
     * Opens the three-level ECU, inverter and channel picker. Position "0" shows channelPickers
     * and sends the channel type; other positions show meterChannelPickers and send the meter
     * channel. Either way, the selection fills an InverterInfo for the presenter and fetches the
     * day's data.
     */
    private void showPicker() {
        com.bigkoo.pickerview.builder.OptionsPickerBuilder pickerBuilder;
        // On submit, the indices are saved before the label and layout updates below, because
        // those read the lists by these fields.
        if ("0".equals(position)) {
            pickerBuilder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(getContext(), new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    String date = "";
                    try {
                        date = InstallerUtils.formatCache(slidingTabs.getChooseDate(), 0);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    ecuIndex = options1;
                    inverterIndex = options2;
                    channelIndex = options3;
                    deviceText.setText(inverterPickers.get(options1).get(options2).getPickerViewText() + "("
                            + channelPickers.get(options1).get(options2).get(options3).getPickerViewText() + ")");
                    // The same full-height rule as message 7: hide the panel, use the display
                    // height minus 200, and show the inverter alone.
                    if ((getResources().getString(R.string.dc_sync_discharge)).equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                            || (getResources().getString(R.string.dc_step_reduction)).equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                            || "ALL".equals(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getPickerViewText())
                            || channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getQueryChannel().contains("O") && "0".equals(position)) {
                        bottomLayout.setVisibility(View.INVISIBLE);
                        WindowManager wm = (WindowManager) DataFragment.this.getContext()
                                .getSystemService(Context.WINDOW_SERVICE);
                        int height = wm.getDefaultDisplay().getHeight();

                        chartArea.getLayoutParams().height = height - 200;
                        deviceText.setText(inverterPickers.get(options1).get(options2).getPickerViewText());
                    } else {
                        bottomLayout.setVisibility(View.VISIBLE);
                        resizeChartArea();
                    }

                    // Posting the chart message before fetchCurrentDay queues a page reload for
                    // the current position.
                    sendChartMessage(position, date);
                    InverterInfo inverterInfo = new InverterInfo();
                    inverterInfo
                            .setEcu_dev_id(ecuInverters.get(ecuIndex).getECUID());
                    inverterInfo.setInverter_dev_id(inverterPickers.get(ecuIndex).get(inverterIndex).getInverterID());
                    inverterInfo.setSystem_id(inverterPickers.get(ecuIndex).get(inverterIndex).getSystemId());
                    inverterInfo.setType(inverterPickers.get(ecuIndex).get(inverterIndex).getInverterType());
                    // At position "0" the channel field takes the entry's dc_key type, not its
                    // label.
                    inverterInfo.setChannel(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getType());
                    inverterInfo.setQueryChannel(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getQueryChannel());
                    dataController.prepareInfo(inverterInfo);
                    dataController.fetchCurrentDay(position, date, position, handler);
                }
            });
            pickerBuilder.setSubmitText(getResources().getString(R.string.pick_title_choose_device_and_channel));
            pickerBuilder.setCancelText(getResources().getString(R.string.data_btn_done));
            pickerBuilder.setCancelColor(SkinCompatResources.getColor(getContext(), R.color.blue));
            pickerBuilder.setBgColor(SkinCompatResources.getColor(getContext(), R.color.black));
            pickerBuilder.setTitleBgColor(SkinCompatResources.getColor(getContext(), R.color.black));
            pickerBuilder.setTextColorCenter(SkinCompatResources.getColor(getContext(), R.color.white));
            pickerBuilder.setTextColorOut(SkinCompatResources.getColor(getContext(), R.color.blue));
            pickerBuilder.setContentTextSize(14);
            pickerBuilder.isCenterLabel(true);
            // The picker opens on the current selection in the channel tree.
            pickerBuilder.setSelectOptions(ecuIndex, inverterIndex, channelIndex);
        } else {
            // Picker for the meter tree shown at non-zero positions.
            pickerBuilder = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(getContext(), new com.bigkoo.pickerview.listener.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    ecuIndex = options1;
                    // A new inverter resets channelIndex to 0, because the channel-tree index may
                    // not exist for the new inverter. Otherwise only meterChannelIndex changes.
                    if (inverterIndex != options2) {
                        inverterIndex = options2;
                        channelIndex = 0;
                        meterChannelIndex = options3;
                    } else if (inverterIndex != options2) {
                        inverterIndex = options2;
                        channelIndex = 0;
                        meterChannelIndex = 0;
                    } else {
                        meterChannelIndex = options3;
                    }

                    // The first meter entry's label decides the format for every inverter. When it
                    // is blank, rows carried no channel field.
                    if (!"".equals(meterChannelPickers.get(0).get(0).get(0).getPickerViewText())) {
                        deviceText.setText(inverterPickers.get(options1).get(options2).getPickerViewText() + "("
                                + meterChannelPickers.get(options1).get(options2).get(options3).getPickerViewText() + ")");
                    } else if ("".equals(meterChannelPickers.get(0).get(0).get(0).getPickerViewText())) {
                        deviceText.setText(inverterPickers.get(options1).get(options2).getPickerViewText());

                    }

                    InverterInfo inverterInfo = new InverterInfo();
                    inverterInfo
                            .setEcu_dev_id(ecuInverters.get(ecuIndex).getECUID());
                    inverterInfo.setInverter_dev_id(inverterPickers.get(ecuIndex).get(inverterIndex).getInverterID());
                    inverterInfo.setSystem_id(inverterPickers.get(ecuIndex).get(inverterIndex).getSystemId());
                    inverterInfo.setType(inverterPickers.get(ecuIndex).get(inverterIndex).getInverterType());
                    // The meter entry's raw channel goes to the presenter. The query channel still
                    // comes from the channel tree at channelIndex.
                    inverterInfo.setChannel(meterChannelPickers.get(ecuIndex).get(inverterIndex).get(meterChannelIndex).getChannel());
                    inverterInfo.setQueryChannel(channelPickers.get(ecuIndex).get(inverterIndex).get(channelIndex).getQueryChannel());
                    dataController.prepareInfo(inverterInfo);
                    String date = "";
                    try {
                        date = InstallerUtils.formatCache(slidingTabs.getChooseDate(), 0);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    dataController.fetchCurrentDay(position, date, position, handler);
                }
            });
            pickerBuilder.setSubmitText(getResources().getString(R.string.pick_title_choose_device_and_channel));
            pickerBuilder.setCancelText(getResources().getString(R.string.data_btn_done));
            pickerBuilder.setCancelColor(SkinCompatResources.getColor(getContext(), R.color.blue));
            pickerBuilder.setBgColor(SkinCompatResources.getColor(getContext(), R.color.black));
            pickerBuilder.setTitleBgColor(SkinCompatResources.getColor(getContext(), R.color.black));
            pickerBuilder.setTextColorCenter(SkinCompatResources.getColor(getContext(), R.color.white));
            pickerBuilder.setTextColorOut(SkinCompatResources.getColor(getContext(), R.color.blue));
            pickerBuilder.setContentTextSize(14);
            pickerBuilder.isCenterLabel(true);
            // Opens on the meter-tree selection.
            pickerBuilder.setSelectOptions(ecuIndex, inverterIndex, meterChannelIndex);
        }
        com.bigkoo.pickerview.view.OptionsPickerView pickerView = pickerBuilder.build();
        // With no ECUs loaded, the picker is shown without data.
        if (!ecuInverters.isEmpty()) {
            if ("0".equals(position)) {
                pickerView.setPicker(ecuInverters, inverterPickers, channelPickers);
            } else {
                pickerView.setPicker(ecuInverters, inverterPickers, meterChannelPickers);
            }

        }
        pickerView.show();
    }

    /**
     * Creates the default presenter and enables the data types, then requests the device list
     * before the views exist. Its reply goes through the handler, so the views are bound by the
     * time message 16 is handled.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DataPresenterFactory factory = new DataPresenterFactory();
        dataController = factory.createPresenter(-1);
        DataPresenterFactory.resetEnabledTypes();
        FullUser fullUser = BaseApplication.getLastUser();

        // The middle type is enabled only for users with the meter flag. Otherwise the flags are
        // {1, 0, 1}.
        DataPresenterFactory.enabledTypes = new int[]{1, 0, 1};
        if (fullUser.getMeterFlag()) {
            DataPresenterFactory.enabledTypes = new int[]{1, 1, 1};
        }
        fetchDcList();
        // hasTabSwitch is assigned inside the call, so initViews below sees the same value that
        // chose the layout.
        View view = DataPresenterFactory.inflateTypeView(inflater, container, hasTabSwitch =
                DataPresenterFactory.isSupported());
        // Set before initViews because both dialogs are built with it.
        this.context = getContext();
        initViews(view);
        return view;
    }

    /**
     * Shows the date text unchanged in the sliding tabs' date label.
     */
    private void updateDateText(final String date) {
        slidingTabs.getDataText().setText(date);
    }

    /**
     * Reloads data each time the fragment becomes visible again. Hiding it does nothing.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshData();
        }

    }

    /**
     * Posts the resize so it runs after the root view has been measured, since resizeChartArea
     * reads measured heights.
     */
    @Override
    public void onStart() {
        super.onStart();
        rootView.post(new Runnable() {
            @Override
            public void run() {
                resizeChartArea();
            }
        });
    }
}
