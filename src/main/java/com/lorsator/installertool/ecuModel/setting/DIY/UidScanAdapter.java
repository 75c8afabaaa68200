package com.lorsator.installertool.ecuModel.setting.DIY;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsator.installertool.R;

import java.util.List;
import java.util.Map;

/**
 * Shows the UIDs scanned on the DIY scan screen, each with a delete button that takes the row out of the
 * screen's list (nothing is stored until the screen returns its result).
 */
public class UidScanAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * The activity's own uidItems list, so its removeItem updates this adapter as well.
     */
    private List<Map<String, Object>> items;
    private DiyUidScanActivityByEcu activity;

    /**
     * The context must be the scan activity itself, because the delete button calls its
     * removeItem.
     */
    public UidScanAdapter(DiyUidScanActivityByEcu context, List<Map<String, Object>> items) {
        super();
        inflater = LayoutInflater.from(context);
        this.activity = context;
        this.items = items;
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
        // The id is just the position, so it changes for every row below a deleted one.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UidItemHolder holder;
        if (convertView == null) {
            holder = new UidItemHolder();
            convertView = inflater.inflate(R.layout.activity_scan_result_item, null);
            holder.uidView = (TextView) convertView.findViewById(R.id.uid_tv);
            holder.deleteButton = (ImageButton) convertView.findViewById(R.id.deletebutton_ib);
            convertView.setTag(holder);
        } else {
            holder = (UidItemHolder) convertView.getTag();
        }
        // String.valueOf turns a missing "uid" into the text "null" rather than failing.
        holder.uidView.setText(String.valueOf(items.get(position).get("uid")));
        // The listener is set again on every call because a recycled row would otherwise still
        // delete the position it was first built for.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.removeItem(position);
            }
        });
        return convertView;
    }

    private class UidItemHolder {
        TextView uidView;
        ImageButton deleteButton;
    }
}
