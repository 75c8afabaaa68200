/*
 * Lists the parameter rows of one grid profile as name and value pairs in a ListView. getView
 * takes each row's entry that is not "item" as the name and its value as the text. It caches the
 * two TextViews in a ViewHolder on the recycled view.
 */
package com.lorsator.installertool.ecuModel.setting.gridProfile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorsator.installertool.R;

import java.util.List;
import java.util.Map;

/**
 * grid profile右側列表: the parameters of the profile picked on the left, one row each. Every item holds "item"
 * (the parameter's index) and one entry parameter code -> value. Like GridProfileListAdapter it holds the caller's
 * list itself; the resourcesId, from and to arguments are not used.
 */
public class GridProfileDetailAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Map<String, Object>> items;

    public GridProfileDetailAdapter(Context context, List<Map<String, Object>> files, int resourcesId, String[] from, int[] to) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = files;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with no parent, so the item layout's root layout parameters are not applied
            // and the ListView supplies its own.
            convertView = inflater.inflate(R.layout.listview_apsystems_grid_profile_according_to_data_detail_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.grid_profile_data_detail_item_name_tv);
            holder.valueView = (TextView) convertView.findViewById(R.id.grid_profile_data_detail_item_value_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both start empty, so a row holding only "item" shows blank texts, and a recycled view
        // never keeps an old row's name.
        String name = "";
        String value = "";
        // If a row held more than one other key, the last one in the map's iteration order would
        // win; {"item": 3, "X": 5} shows X and 5.
        for (Map.Entry<String, Object> entry : items.get(position).entrySet()) {
            if (!entry.getKey().equals("item")) {
                name = entry.getKey();
                value = String.valueOf(entry.getValue());
            }
        }
        holder.nameView.setText(name);
        holder.valueView.setText(value);
        return convertView;
    }

    public class ViewHolder {
        TextView nameView;
        TextView valueView;
    }
}
