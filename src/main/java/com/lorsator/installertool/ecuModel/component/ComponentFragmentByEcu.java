/*
 * Shows the inverters reported by the current ECU as a grid of tiles that the user can refresh and
 * tap. A pull or automatic refresh calls fetchData, which loads records on a new thread, stores
 * them in fetchedRecords and posts message 0. The handler then turns those records into tile maps,
 * groups and pads them with padPanelList, and refills displayItems, the list the adapter was
 * given. The grid has eight spans, so each tile's panelNum decides its width. Tapping a tile picks
 * a dialog from its ecu_model and equipment_status and marks the tile selected in the adapter.
 */
package com.lorsator.installertool.ecuModel.component;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseFragmentByEcu;
import com.lorsator.installertool.ecuModel.base.DataUtils;
import com.lorsator.installertool.ecuModel.base.EcuDataLoader;
import com.lorsator.installertool.ecuModel.decoration.GridItemDecoration;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentFragmentByEcu extends BaseFragmentByEcu {
    private RecyclerView recyclerView;
    private GridLayoutManager gridLayoutManager;
    private InverterAdapter adapter;
    private TextView headerText;
    private RefreshLayout refreshLayout;

    /**
     * Tile lists rebuilt on each successful load. mainPanels collects typed inverters and then the
     * unknown ones, and unknownItems holds tiles whose size is decided later. displayItems is the
     * padded, sorted list the adapter reads, so it is cleared and refilled rather than replaced,
     * because the adapter holds this same list.
     */
    private List<Map<String, Object>> mainPanels = new ArrayList<>();
    private List<Map<String, Object>> unknownItems = new ArrayList<>();
    private List<Map<String, Object>> displayItems = new ArrayList<>();

    private String dateTime;
    /**
     * Written by the loader thread in fetchData and read by the handler once message 0 arrives;
     * null means no device could be read.
     */
    private List<Map<String, Object>> fetchedRecords;
    /**
     * Built with no looper argument, so it runs on the looper of the thread that creates the
     * fragment; the worker thread in fetchData posts here to get view updates back onto that
     * thread.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // The load may finish after the fragment is detached, when its views must not be
            // touched, so the message is dropped.
            if (!isAdded()) return false;
            if (msg.what == 0) {
                // Stops the spinner started by the refresh, whatever the outcome below.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.finishRefresh();
                }

                // A null result means no device could be read; an empty list means the device
                // answered but holds no inverters, which is shown as a new device. Both empty the
                // grid.
                if (fetchedRecords != null) {
                    if (!fetchedRecords.isEmpty()) {
                        // Only the first record's match_status decides the outcome for the whole
                        // list: 0 shows the data, 1 is an ECU error and 2 a new device. Anything
                        // else, including a missing key that reads as "null", is ignored.
                        String status = String.valueOf(fetchedRecords.get(0).get("match_status"));
                        if (!status.equals("null") && status.equals("0")) {
                            dateTime = String.valueOf(fetchedRecords.get(0).get("date_time"));
                            // The first record's date_time must have at least twelve characters;
                            // characters 0-3, 4-5, 6-7, 8-9 and 10-11 are shown in the pattern
                            // AAAA-BB-CC DD:EE.
                            String display = dateTime.substring(0, 4) + "-" + dateTime.substring(4, 6) + "-" + dateTime.substring(6, 8) + " " + dateTime.substring(8, 10) + ":" + dateTime.substring(10, 12);

                            headerText.setText("ECU:");
                            headerText.append(BaseApplication.getCurrentDeviceId() + "  ");
                            headerText.append(display);

                            // All three lists are cleared before rebuilding so repeated refreshes
                            // do not pile up tiles.
                            mainPanels.clear();
                            unknownItems.clear();
                            displayItems.clear();
                            for (int r = 0; r < fetchedRecords.size(); r++) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("ecu_model", fetchedRecords.get(r).get("ecu_model"));
                                map.put("inverter_id", fetchedRecords.get(r).get("inverter_id"));
                                // Each tile gets its own map holding the record's fields; power
                                // and grid_voltage repeat channel 1's values, and panel is always
                                // -1.
                                map.put("panel", "-1");
                                map.put("inverter_type", fetchedRecords.get(r).get("inverter_type"));
                                map.put("grid_frequency", fetchedRecords.get(r).get("grid_frequency"));
                                map.put("temperature", fetchedRecords.get(r).get("temperature"));
                                map.put("power", fetchedRecords.get(r).get("power_1"));
                                map.put("grid_voltage", fetchedRecords.get(r).get("grid_voltage_1"));
                                map.put("power_1", fetchedRecords.get(r).get("power_1"));
                                map.put("grid_voltage_1", fetchedRecords.get(r).get("grid_voltage_1"));
                                map.put("power_2", fetchedRecords.get(r).get("power_2"));
                                map.put("grid_voltage_2", fetchedRecords.get(r).get("grid_voltage_2"));
                                map.put("power_3", fetchedRecords.get(r).get("power_3"));
                                map.put("grid_voltage_3", fetchedRecords.get(r).get("grid_voltage_3"));
                                map.put("power_4", fetchedRecords.get(r).get("power_4"));
                                map.put("date_time", fetchedRecords.get(r).get("date_time"));
                                map.put("equipment_status", fetchedRecords.get(r).get("equipment_status"));

                                map.put("mos_status", fetchedRecords.get(r).get("mos_status"));
                                map.put("rapid_shutdown_status", fetchedRecords.get(r).get("rapid_shutdown_status"));
                                map.put("pv1_status", fetchedRecords.get(r).get("pv1_status"));
                                map.put("pv2_status", fetchedRecords.get(r).get("pv2_status"));
                                map.put("off_times", fetchedRecords.get(r).get("off_times"));
                                map.put("shutdown_num", fetchedRecords.get(r).get("shutdown_num"));
                                map.put("pv1_voltage", fetchedRecords.get(r).get("pv1_voltage"));
                                map.put("pv2_voltage", fetchedRecords.get(r).get("pv2_voltage"));
                                map.put("pv1_electricity", fetchedRecords.get(r).get("pv1_electricity"));
                                map.put("pv2_electricity", fetchedRecords.get(r).get("pv2_electricity"));
                                map.put("pv_output_voltage", fetchedRecords.get(r).get("pv_output_voltage"));
                                map.put("pv_output_electricity", fetchedRecords.get(r).get("pv_output_electricity"));
                                map.put("pv_output_power", fetchedRecords.get(r).get("pv_output_power"));
                                map.put("rssi", fetchedRecords.get(r).get("rssi"));
                                map.put("pv1_energy", fetchedRecords.get(r).get("pv1_energy"));
                                map.put("pv2_energy", fetchedRecords.get(r).get("pv2_energy"));
                                map.put("pv_output_energy", fetchedRecords.get(r).get("pv_output_energy"));
                                map.put("mos_close_num", fetchedRecords.get(r).get("mos_close_num"));
                                map.put("version", fetchedRecords.get(r).get("version"));
                                map.put("machine_code", fetchedRecords.get(r).get("machine_code"));
                                map.put("temperature_rs", fetchedRecords.get(r).get("temperature_rs"));

                                // A machine_code of 00 is inferred from the first three characters
                                // of inverter_id: 611 becomes 02 and 601 becomes 01. The new value
                                // is written into the fetched record, which the size checks below
                                // read.
                                if (fetchedRecords.get(r).get("machine_code") != null && fetchedRecords.get(r).get("machine_code").toString().equals("00")) {
                                    if (String.valueOf(fetchedRecords.get(r).get("inverter_id")).substring(0, 3).equals("611")) {
                                        fetchedRecords.get(r).put("machine_code", "02");
                                    } else if (String.valueOf(fetchedRecords.get(r).get("inverter_id")).substring(0, 3).equals("601")) {
                                        fetchedRecords.get(r).put("machine_code", "01");
                                    }
                                }

                                // Types 02 and 03 are four-panel tiles taking four of the eight
                                // spans, so two fit per row.
                                if (fetchedRecords.get(r).get("inverter_type") != null && (fetchedRecords.get(r).get("inverter_type").toString().equals("02") || String.valueOf(fetchedRecords.get(r).get("inverter_type")).equals("03"))) {
                                    map.put("panelNum", 4);
                                    mainPanels.add(map);
                                } else if (fetchedRecords.get(r).get("inverter_type") != null && fetchedRecords.get(r).get("inverter_type").toString().equals("00") || (fetchedRecords.get(r).get("machine_code") != null && fetchedRecords.get(r).get("machine_code").toString().equals("FF"))) {
                                    map.put("panelNum", 0);
                                    unknownItems.add(map);
                                } else {
                                    // Every other inverter is a two-panel tile, or a one-panel
                                    // tile when machine_code is 03.
                                    int panelCount = 2;

                                    if (fetchedRecords.get(r).get("machine_code") != null && fetchedRecords.get(r).get("machine_code").toString().equals("03")) {
                                        panelCount = 1;
                                    }

                                    map.put("panelNum", panelCount);
                                    mainPanels.add(map);
                                }
                            }
                            // Unknown tiles go after the typed ones so padPanelList sees all tiles
                            // in one list.
                            mainPanels.addAll(unknownItems);
                            // Padding fills each size group to whole rows; displayItems was
                            // cleared above, so it now holds only this load's tiles.
                            displayItems.addAll(padPanelList(mainPanels));
                            // DataUtils then orders the tiles on panelNum.
                            DataUtils.sortByLongAsc(displayItems, "panelNum");
                        } else if (!status.equals("null") && status.equals("1")) {
                            showToast(getResources().getString(R.string.err_ecu));
                            return false;
                        } else if (!status.equals("null") && status.equals("2")) {
                            displayItems.clear();
                            headerText.setText("ECU:");
                            headerText.append(BaseApplication.getCurrentDeviceId() + "  ");
                            headerText.append(getResources().getString(R.string.New_Device));
                        } else {
                            return false;
                        }
                        // Clears any tile selection once displayItems has been refilled or
                        // emptied, for statuses 0 and 2.
                        adapter.setItemSelection(false, -1);
                    } else {
                        displayItems.clear();
                        adapter.setItemSelection(false, -1);
                        headerText.setText("ECU:");
                        headerText.append(BaseApplication.getCurrentDeviceId() + "  ");
                        headerText.append(getResources().getString(R.string.New_Device));
                    }
                } else {
                    // A null result empties the grid, shows New_Device without the ECU id and
                    // reports that no device was found.
                    displayItems.clear();
                    adapter.setItemSelection(false, -1);
                    headerText.setText(R.string.New_Device);
                    Toast.makeText(getActivity(), R.string.Device_NotFound, Toast.LENGTH_SHORT).show();
                }

            }
            return false;
        }
    });

    /**
     * Runs the blocking load on a fresh thread for each call and hands the result back through
     * messageHandler. The result travels in the fetchedRecords field, not in the message.
     */
    private void fetchData() {
        Thread thread = new Thread(new Runnable() {
            // A new Message is created for each Runnable, so each load posts its own message.
            Message msg = new Message();

            @Override
            public void run() {
                EcuDataLoader ecuDataLoader = new EcuDataLoader();
                fetchedRecords = ecuDataLoader.loadComponentData();
                msg.what = 0;
                messageHandler.sendMessage(msg);
            }
        });
        thread.start();
    }

    /**
     * Sets up pull-to-refresh with a Material spinner header and no load-more at the bottom; every
     * pull calls fetchData.
     */
    private void setupRefresh() {
        refreshLayout.setRefreshHeader(new MaterialHeader(getContext()));
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                fetchData();
            }
        });
    }


    /**
     * Attaches an empty argument bundle; the fragment takes no parameters.
     */
    public static ComponentFragmentByEcu newInstance() {
        ComponentFragmentByEcu fragment = new ComponentFragmentByEcu();
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any message still queued from a load, so the handler does not run after the
        // fragment is destroyed.
        messageHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // grid view
        View rootView = inflater.inflate(R.layout.fragment_component, null);
        recyclerView = rootView.findViewById(R.id.rl_list);
        headerText = rootView.findViewById(R.id.tv_header_text);
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);


        // Eight spans per row: a four-panel tile takes 4, a two-panel tile 2 and anything else 1,
        // so a row holds 2, 4 or 8 tiles; padPanelList pads each group to these counts.
        int spanCount = 8;

        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions beyond the current list default to one span. panelNum is compared as
                // text, so Integer 4 and "4" both match.
                if (position < displayItems.size()) {
                    if ((displayItems.get(position).get("panelNum")) != null && "4".equals(String.valueOf(displayItems.get(position).get("panelNum")))) {
                        return 4;
                    } else if ("2".equals(String.valueOf(displayItems.get(position).get("panelNum")))) {
                        return 2;
                    } else {
                        return 1;
                    }
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(gridLayoutManager);

        recyclerView.addItemDecoration(new GridItemDecoration(getActivity(), 0, 10));
        // The adapter receives displayItems itself, which is why the handler edits that list in
        // place.
        adapter = new InverterAdapter(getActivity(), displayItems, spanCount);
        recyclerView.setAdapter(adapter);


        // The dialog is chosen first and then the tapped tile is marked selected, even when the
        // tap opens no dialog.
        adapter.setOnItemClickListener(new InverterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showItemDialog(position);
                updateAdapterSelection(true, position);

            }
        });
        setupRefresh();
        // Triggers the refresh listener once, so the first load starts as soon as the view is
        // built.
        refreshLayout.autoRefresh();

        return rootView;
    }

    private void updateAdapterSelection(boolean isSelected, int position) {
        adapter.setItemSelection(isSelected, position);
    }

    /**
     * Shows the full detail dialog for one inverter tile, centred, half the screen wide and
     * without dimming.
     */
    private void showDetailDialog(Map<String, Object> item) {
        final Dialog dialog = new InverterDetailDialog(getContext(), androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert, item);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams params = window.getAttributes();
        Display d = getActivity().getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        Point size = new Point();
        d.getSize(size);
        // Width is half the display width in pixels, e.g. 540 on a screen 1080 pixels wide; the
        // height stays as the dialog's attributes had it.
        params.width = size.x / 2;
        params.dimAmount = 0;
        dialog.getWindow().setAttributes(params);
        // Transparent background
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));

        // Cancelling, by back or by tapping outside, clears the tile selection that the click
        // handler set.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                updateAdapterSelection(false, -1);
            }
        });
        dialog.show();

    }


    /**
     * Picks what a tap shows from the tile's ecu_model. For 02, equipment_status 0 gives a
     * title-only UID dialog, - gives a no-data dialog and any other status falls through to the
     * detail dialog. Model 01 goes straight to the detail dialog, and anything else, including the
     * - model of padding tiles, shows nothing.
     */
    private void showItemDialog(int position) {
        AlertDialog.Builder alertDialog;
        if (displayItems.get(position).get("ecu_model") != null && String.valueOf(displayItems.get(position).get("ecu_model")).equals("02")) {
            if (String.valueOf(displayItems.get(position).get("equipment_status")).equals("0")) {
                alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle("UID:" + "   " + displayItems.get(position).get("inverter_id"));
                alertDialog.show();
                return;
            } else if (String.valueOf(displayItems.get(position).get("equipment_status")).equals("-")) {
                alertDialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                        .setTitle(String.valueOf(displayItems.get(position).get("inverter_id")))
                        .setMessage(R.string.No_inverter_data);
                alertDialog.show();
                return;
            }

        } else if (displayItems.get(position).get("ecu_model") == null || !String.valueOf(displayItems.get(position).get("ecu_model")).equals("01")) {
            return;
        }
        showDetailDialog(displayItems.get(position));
    }


    /**
     * Groups tiles by panelNum, gives tiles with panelNum 0 the size of the largest group, then
     * appends placeholders so each group fills whole grid rows. Returns the four-, two- and
     * one-panel groups in that order. It changes panelNum in the maps passed in, and entries whose
     * panelNum is not 0, 1, 2 or 4 do not appear in the result.
     */
    public List<Map<String, Object>> padPanelList(List<Map<String, Object>> data) {
        int countOfFourPanel = 0;
        int countOfTwoPanel = 0;
        int countOfOnePanel = 0;

        List<Map<String, Object>> resultList = new ArrayList<>();
        List<Map<String, Object>> oneModulePanels = new ArrayList<>();
        List<Map<String, Object>> twoModulePanels = new ArrayList<>();
        List<Map<String, Object>> fourModulePanels = new ArrayList<>();

        for (int i = 0; i < data.size(); i++) {
            if (String.valueOf(data.get(i).get("panelNum")).equalsIgnoreCase("4")) {
                countOfFourPanel++;
                fourModulePanels.add(data.get(i));
            } else if (String.valueOf(data.get(i).get("panelNum")).equalsIgnoreCase("2")) {
                countOfTwoPanel++;
                twoModulePanels.add(data.get(i));
            } else if (String.valueOf(data.get(i).get("panelNum")).equalsIgnoreCase("1")) {
                countOfOnePanel++;
                oneModulePanels.add(data.get(i));
            }
        }
        // Finds the size of the largest group. Example: four=3, two=5, one=0 gives max(5, 0) = 5;
        // four=2, two=2, one=0 gives 2.
        int mostKind = (countOfFourPanel > countOfTwoPanel) ? Math.max(countOfFourPanel, countOfOnePanel) : Math.max(countOfTwoPanel, countOfOnePanel);
        // The tag is the first size whose count equals mostKind, checked in the order 4, 2, 1, so
        // ties favour larger tiles: with four=2 and two=2 the tag is 4, and with four=3 and two=5
        // it is 2.
        int tag = (mostKind == countOfFourPanel) ? 4 : (mostKind == countOfTwoPanel) ? 2 : 1;
        // With no sized tiles at all, unknown tiles fall back to one panel.
        if (mostKind == 0) tag = 1;

        // Unknown tiles take the chosen size in their own map and join that group, so they count
        // toward the row padding below.
        for (int i = 0; i < data.size(); i++) {
            if (String.valueOf(data.get(i).get("panelNum")).equalsIgnoreCase("0")) {
                data.get(i).put("panelNum", tag);
                if (tag == 4) {
                    fourModulePanels.add(data.get(i));
                } else if (tag == 2) {
                    twoModulePanels.add(data.get(i));
                } else if (tag == 1) {
                    oneModulePanels.add(data.get(i));
                }
            }
        }

        // Group sizes are taken after the unknown tiles have joined.
        int leftSizeOfFourPanel = fourModulePanels.size();
        int leftSizeOfTwoPanel = twoModulePanels.size();
        int leftSizeOfOnePanel = oneModulePanels.size();
        int lineRowOfFourInOneLine = 2;
        int lineRowOfTwoInOneLine = 4;
        int lineRowOfOneInOneLine = 8;

        // Two four-panel tiles fill a row, so an odd count needs exactly one placeholder.
        if (leftSizeOfFourPanel % lineRowOfFourInOneLine != 0) {
            HashMap<String, Object> placeholderMap = new HashMap<>();
            placeholderMap.put("panelNum", 4);
            placeholderMap.put("inverter_id", "000000000000");
            placeholderMap.put("ecu_model", "-");

            fourModulePanels.add(placeholderMap);
        }

        if (leftSizeOfTwoPanel % lineRowOfTwoInOneLine != 0) {
            // Adds 4 minus the remainder: 5 two-panel tiles leave remainder 1, so 3 placeholders
            // bring the group to 8, two full rows.
            for (int j = 0; j < lineRowOfTwoInOneLine - leftSizeOfTwoPanel % lineRowOfTwoInOneLine; j++) {
                HashMap<String, Object> placeholderMap = new HashMap<>();
                placeholderMap.put("panelNum", 2);
                // Placeholders carry an id of all zeros and ecu_model -, which showItemDialog
                // ignores, plus - for the status fields.
                placeholderMap.put("inverter_id", "000000000000");
                placeholderMap.put("ecu_model", "-");
                placeholderMap.put("pv1_status", "-");
                placeholderMap.put("pv2_status", "-");
                placeholderMap.put("equipment_status", "-");


                twoModulePanels.add(placeholderMap);
            }
        }

        if (leftSizeOfOnePanel % lineRowOfOneInOneLine != 0) {
            // The same rule for rows of eight: 3 one-panel tiles get 8 - 3 = 5 placeholders.
            for (int k = 0; k < lineRowOfOneInOneLine - leftSizeOfOnePanel % lineRowOfOneInOneLine; k++) {
                HashMap<String, Object> placeholderMap = new HashMap<>();

                placeholderMap.put("panelNum", 1);
                placeholderMap.put("inverter_id", "000000000000");
                placeholderMap.put("ecu_model", "-");
                placeholderMap.put("pv1_status", "-");
                placeholderMap.put("pv2_status", "-");
                placeholderMap.put("equipment_status", "-");


                oneModulePanels.add(placeholderMap);
            }
        }

        // Groups are appended largest tiles first; the caller then sorts the result on panelNum.
        resultList.addAll(fourModulePanels);
        resultList.addAll(twoModulePanels);
        resultList.addAll(oneModulePanels);


        return resultList;
    }

}
