/*
 * Lists the UIDs stored during a scan session, each with a delete button. Deleting writes the
 * record back through InfoDao.replaceRecords with the row's uid and ecu_id and visible set to 0,
 * then asks the activity to drop the row. items is the activity's own list, so that removal is
 * what shrinks this adapter.
 */
package com.lorsator.installertool.ecuModel.setting.idManagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.ecuModel.storage.InfoDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScanResultAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, Object>> items;
    /**
     * A one-record batch reused by every delete and cleared at the start of each click.
     */
    private List<Map<String, Object>> scannedItems = new ArrayList<>();
    private IdScanActivityByEcu activity;
    private InfoDao dataHelper;

    public ScanResultAdapter(IdScanActivityByEcu context, List<Map<String, Object>> items) {
        super();
        inflater = LayoutInflater.from(context);
        this.activity = context;
        this.items = items;
        dataHelper = new InfoDao(context);
    }


    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScanItemHolder holder = null;
        if (convertView == null) {
            holder = new ScanItemHolder();
            convertView = inflater.inflate(R.layout.activity_scan_result_item, null);
            holder.uidView = (TextView) convertView.findViewById(R.id.uid_tv);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.deletebutton_ib);
            convertView.setTag(holder);
        } else {
            holder = (ScanItemHolder) convertView.getTag();
        }
        String uid = String.valueOf(items.get(position).get("uid"));
        holder.uidView.setText(uid);
        // A fresh listener capturing this position is attached on each bind. removeItem resets the
        // adapter, so every row is rebound and positions stay current after a removal.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scannedItems.clear();
                Map<String, Object> uidMap = new HashMap<>();
                uidMap.put("uid", items.get(position).get("uid"));
                uidMap.put("ecu_id", items.get(position).get("ecu_id"));
                uidMap.put("visible", 0);
                scannedItems.add(uidMap);
                // Storage is updated before the row is removed, because removeItem changes which
                // record sits at this position.
                dataHelper.replaceRecords(scannedItems);
                activity.removeItem(position);
            }
        });
        return convertView;
    }

    private class ScanItemHolder {
        TextView uidView;
        ImageButton deleteButton;
    }
}
