/*
 * Adapter for the left-hand list of grid profiles, where each row shows the "uid" of its map. The
 * row at selectedPosition is drawn with blue text and a blue indicator bar, while other rows get
 * black text and a white bar. The activity changes the same list it passed in and calls
 * setSelectedPosition before refreshing, so changes show on the next redraw.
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
 * grid profile左側列表
 */
public class GridProfileListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private List<Map<String, Object>> items;

    /**
     * -1 highlights no row until a position is set.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int i) {
        selectedPosition = i;
    }

    public GridProfileListAdapter(Context context, List<Map<String, Object>> files, int resourcesId, String[] from, int[] to) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        // Keeps a reference to the caller's list, so entries the activity adds appear after a
        // notify.
        this.items = files;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        // Inflates the two views and caches them in a ViewHolder only for a new row; recycled rows
        // reuse the holder stored in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            //把自定義的布局文件解釋成View
            inflater = LayoutInflater.from(context);
            convertView = inflater.inflate(R.layout.listview_apsystems_grid_profile_according_to_data_item, null);
            holder.textView = (TextView) convertView.findViewById(R.id.grid_profile_data_list_item_left_tv);

            holder.indicatorView = convertView.findViewById(R.id.grid_profile_data_list_item_left_vw);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textView.setTag(position);//用position作為tag
        // Each item must hold a non-null "uid", because toString is called on it.
        holder.textView.setText(items.get(position).get("uid").toString());
        // Colors are set on every bind in both branches, so a recycled row never keeps an old
        // highlight.
        if (position == selectedPosition) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.main_blue, null));
            holder.indicatorView.setBackgroundColor(context.getResources().getColor(R.color.main_blue, null));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.main_black, null));
            holder.indicatorView.setBackgroundColor(context.getResources().getColor(R.color.white, null));
        }
        return convertView;
    }

    public class ViewHolder {
        TextView textView;
        View indicatorView;
    }
}
