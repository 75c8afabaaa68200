/*
 * Turns a list of string maps into list rows, each showing the map's "deviceId" value and either
 * its "model" value or its "timezone" value. Rows are recycled: the first time a row is inflated,
 * a holder with its two text views is stored as the row's tag, and later calls reuse that holder.
 */
package com.lorsator.installertool.apStorage.Login;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsator.installertool.R;

import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Map<String, String>> items;
    public DeviceListAdapter(SearchDevicesActivityByStorage context, List<Map<String, String>> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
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
        // The position doubles as the row id, so ids follow list order rather than the device
        // behind the row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // cached; otherwise the holder comes back from the tag, which skips repeated findViewById
        // calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            //通过LayoutInflater获取ListView条目的布局文件
            convertView = inflater.inflate(R.layout.item_deviceinfo, null);
            viewHolder.deviceIdText = convertView.findViewById(R.id.deviceId);
            viewHolder.modelText = convertView.findViewById(R.id.model);
            convertView.setTag(viewHolder);//缓存viewHolder
        } else {
            viewHolder = (ViewHolder) convertView.getTag();//获取缓存
        }

        viewHolder.deviceIdText.setText(items.get(position).get("deviceId"));
        // An empty model falls back to the timezone value; for example, model "" with timezone
        // "UTC" shows "UTC".
        viewHolder.modelText.setText(items.get(position).get("model").isEmpty() ? items.get(position).get("timezone") : items.get(position).get("model"));

        return convertView;
    }

    private class ViewHolder {
        TextView deviceIdText;
        TextView modelText;
    }
}
