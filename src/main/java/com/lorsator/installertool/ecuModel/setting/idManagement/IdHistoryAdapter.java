/*
 * Backs the history list with one checkbox row per UID record and tracks which rows are checked.
 * Check states live in a map from position to Boolean, which refresh refills with false for each
 * item. Row listeners write into that map and report to the activity whether all rows are now
 * checked. saveSelected turns the checked positions into records tagged with the current device id
 * and writes them through InfoDao.
 */
package com.lorsator.installertool.ecuModel.setting.idManagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lorsator.installertool.BaseApplication;
import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.storage.InfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdHistoryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> items;
    private IdHistoryActivityByEcu activity;
    /**
     * The constructor overwrites this with the current device id, and saveSelected stamps that id
     * on every saved record.
     */
    private String ecuId = "000000000000";
    private InfoDao dataHelper;


    /**
     * items is kept by reference, so the caller's later edits to the list show up here once
     * refresh runs.
     */
    public IdHistoryAdapter(IdHistoryActivityByEcu context, List<Map<String, Object>> items, int resource, String[] from, int[] to) {
        super();
        inflater = LayoutInflater.from(context);
        this.activity = context;
        this.items = items;
        // checkedStates is static, so this assignment replaces the map seen by every instance of
        // the adapter.
        checkedStates = new HashMap<Integer, Boolean>();
        dataHelper = new InfoDao(context);
        initCheckStates();
        this.ecuId = BaseApplication.getCurrentDeviceId();
    }

    /**
     * Sets each position from 0 to size minus one to false. Entries at or beyond the current size
     * are left as they were.
     */
    private void initCheckStates() {
        for (int i = 0; i < items.size(); i++) {
            getCheckedStates().put(i, false);
        }
    }

    private static HashMap<Integer, Boolean> checkedStates=null;

    private List<Map<String, Object>> checkedItems = new ArrayList<>();

    /**
     * Turns each checked position into a map holding uid as a string, visible 2 and ecuId, then
     * hands the batch to replaceRecordStrings. When nothing is checked it returns false without
     * touching storage.
     */
    public Boolean saveSelected() {
        checkedItems= new ArrayList<>();
        for (int i = 0; i < getCount(); i++) {
            if (getCheckedStates().get(i)) {
                HashMap<String, Object> uidMap = new HashMap<>();
                uidMap.put("uid", String.valueOf(items.get(i).get("uid")));
                uidMap.put("visible", 2);
                uidMap.put("ecu_id", ecuId);
                checkedItems.add(uidMap);
            }
        }
        if (!checkedItems.isEmpty()) {
            dataHelper.replaceRecordStrings(checkedItems);
            return true;
        }
        return false;
    }

    /**
     * Compares the lengths of the two concatenated UID strings. With uids 12 and 345, all gives
     * 12345 (5 chars) and checking only 12 gives 2, so the result is false. An empty list gives
     * two empty strings and true.
     */
    public Boolean isAllSelected() {
        String allUids=getAllUids();
        String checkedUids=getCheckedUids();
        if (checkedUids.length()==allUids.length()) {
            return true;
        }
        return false;
    }

    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public String getAllUids() {
        String allUids = "";
        for (int i = 0; i < getCount(); i++) {
            allUids += items.get(i).get("uid");
        }
        return allUids;
    }

    public String getCheckedUids() {
        String checkedUids = "";
        for (int i = 0; i < getCount(); i++) {
            if (getCheckedStates().get(i)) {
                checkedUids += items.get(i).get("uid");
            }
        }
        return checkedUids;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBoxHolder holder = null;
        if (convertView == null) {
            holder = new CheckBoxHolder();
            inflater = LayoutInflater.from(activity);
            convertView = inflater.inflate(R.layout.activity_id_history_list_item, null);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            convertView.setTag(holder);
        } else {
            holder = (CheckBoxHolder) convertView.getTag();
        }
        String uid = String.valueOf(items.get(position).get("uid"));
        // The tag is set before setChecked. If the listener left on a recycled view fires during
        // setChecked, it reads this new tag and writes this position's own state back to itself.
        holder.checkBox.setTag(Integer.valueOf(position));
        holder.checkBox.setText(uid);
        holder.checkBox.setChecked(getCheckedStates().get(position)); //设置选中状态
        // A new listener is attached on each bind. It reads the position from the tag rather than
        // capturing it.
        holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener());
        return convertView;
    }

    private class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int position=(Integer)buttonView.getTag();
            getCheckedStates().put(position, isChecked);
            activity.setSelectAllChecked(isAllSelected());
        }
    }

    public class CheckBoxHolder {
        CheckBox checkBox;
    }

    /**
     * Call this after the items list changes. It clears the mark for every current position and
     * redraws.
     */
    public void refresh() {
        initCheckStates();
        notifyDataSetChanged();
    }



}
