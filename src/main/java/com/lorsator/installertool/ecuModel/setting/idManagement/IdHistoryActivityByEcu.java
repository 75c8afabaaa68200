/*
 * Shows a checkable list of UID records from InfoDao and lets the user copy the checked ones to
 * the current device. The activity owns the records list and hands it to IdHistoryAdapter by
 * reference. Every reload clears and refills that same list, then calls refresh to reset the check
 * states and redraw. The filter text opens a picker whose options come from loadEcuIds, and
 * choosing an option requeries the records. The select-all box and the adapter keep each other in
 * step: the box writes the state of every position, and each row change calls back into
 * setSelectAllChecked.
 */
package com.lorsator.installertool.ecuModel.setting.idManagement;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.base.BaseActivityByEcu;
import com.lorsator.installertool.ecuModel.storage.InfoDao;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

public class IdHistoryActivityByEcu extends BaseActivityByEcu {

    private ListView listView;
    private IdHistoryAdapter idHistoryAdapter;
    private InfoDao dataHelper;
    /**
     * The adapter reads this same list as its items. Change its contents rather than replacing the
     * list, and call refresh after each change so that every position has a check-state entry.
     */
    private List<Map<String, Object>> records = new ArrayList<>();
    private TextView filterView;
    /**
     * Picker labels. Index 0 is always the unassigned label and the rest are ECU ids, so a picker
     * index maps directly onto this list.
     */
    private List<String> ecuIdOptions = new ArrayList<>();
    private CheckBox selectAllBox;

    private void initView() {
        filterView = findViewSafe(R.id.filter_tv);
        selectAllBox = findViewById(R.id.select_all_cb);
        listView = findViewById(R.id.list);
        Button closeBtn = findViewById(R.id.cancel_btn);
        dataHelper = new InfoDao(this);
        selectAllBox.setChecked(false);
        idHistoryAdapter = new IdHistoryAdapter(this, records, R.layout.activity_id_history_list_item, null, null);
        listView.setAdapter(idHistoryAdapter);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveSelected writes the checked records for the current device and reports
                // whether any rows were checked. The toast shows either success or the
                // nothing-selected tip based on that result.
                if (idHistoryAdapter.saveSelected()) {
                    showToastRes(R.string.add_success);
                } else {
                    showToastRes(R.string.success_scan_null_tip);
                }
            }
        });

        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This runs on user clicks only. setSelectAllChecked changes the box through
                // setChecked, which does not fire an OnClickListener, so syncing the box from a
                // row never re-runs these loops.
                if (selectAllBox.isChecked()) {
                    for (int i = 0; i < records.size(); i++) {
                        idHistoryAdapter.getCheckedStates().put(i, true);
                    }
                } else {
                    for (int i = 0; i < records.size(); i++) {
                        // Unboxing the stored Boolean needs an entry for each position, which
                        // refresh supplies after every reload.
                        if (idHistoryAdapter.getCheckedStates().get(i)) {
                            idHistoryAdapter.getCheckedStates().put(i, false);
                        }
                    }
                }
                // The adapter reads check states only when it binds a row, so the new marks appear
                // only after this redraw.
                idHistoryAdapter.notifyDataSetChanged();
            }
        });

        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEcuPicker();
            }
        });
        // Starts on the unassigned view, which matches option 0 of the picker that loadEcuIds
        // builds below.
        filterView.setText(R.string.history_unassigned);
        // display_alluid is the same query type that the picker uses for option 0.
        records.addAll(dataHelper.queryRecords("", "display_alluid"));
        idHistoryAdapter.refresh();
        loadEcuIds();

    }

    /**
     * Builds and shows a one-column options picker over ecuIdOptions. The selection handler
     * reloads records for the chosen type and unchecks the select-all box, because refresh leaves
     * no row checked.
     */
    private void showEcuPicker() {
        com.bigkoo.pickerview.builder.OptionsPickerBuilder build = new com.bigkoo.pickerview.builder.OptionsPickerBuilder(
                this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                String itemType;
                records.clear();
                // Option 0 is the unassigned label. Any other option becomes a query type of
                // history plus that ECU id; for example, picking A1B2 at index 2 queries
                // historyA1B2.
                if (options1 == 0) {
                    itemType = "display_alluid";
                } else {
                    itemType = "history" + ecuIdOptions.get(options1);
                }
                records.addAll(dataHelper.queryRecords("", itemType));
                filterView.setText(ecuIdOptions.get(options1));
                selectAllBox.setChecked(false);
                idHistoryAdapter.refresh();
            }
        });

        build.setSubmitText(getResources().getString(R.string.tip_good));
        build.setCancelText(getResources().getString(R.string.ble_confirm));
        build.setCancelColor(SkinCompatResources.getColor(this, R.color.lightGray));
        build.setBgColor(SkinCompatResources.getColor(this, R.color.dialog_bk_color));
        build.setTitleBgColor(SkinCompatResources.getColor(this, R.color.dialog_bk_color));
        build.setTextColorCenter(SkinCompatResources.getColor(this, R.color.white));
        build.setTextColorOut(SkinCompatResources.getColor(this, R.color.lightGray));
        com.bigkoo.pickerview.view.OptionsPickerView pvOptions = build.build();
        pvOptions.setPicker(ecuIdOptions);
        pvOptions.show();
    }

    /**
     * Rebuilds ecuIdOptions from InfoDao.listEcuIds. The unassigned label comes first, followed by
     * each record's ecu_id whose string form is not empty, in query order.
     */
    public void loadEcuIds() {
        List<String> ecuIds = new ArrayList<>();
        List<Map<String, Object>> ecuIdRecords = dataHelper.listEcuIds();
        ecuIdOptions.clear();
        ecuIdOptions.add(getResources().getString(R.string.history_unassigned));
        for (int i = 0; i < ecuIdRecords.size(); i++) {
            if (!String.valueOf(ecuIdRecords.get(i).get("ecu_id")).equals("")) {
                ecuIdOptions.add(String.valueOf(ecuIdRecords.get(i).get("ecu_id")));
            }
        }
    }

    /**
     * Called by the adapter's row listeners to show whether every row is now checked.
     */
    public void setSelectAllChecked(Boolean isChecked) {
        selectAllBox.setChecked(isChecked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        // The layout must be set before initView runs, because its findViewById calls need the
        // inflated views.
        setContentView(R.layout.activity_id_history);
        initView();
    }
}
