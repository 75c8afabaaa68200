/*
 * RecyclerView adapter that shows one row per key, in the order of the keys list, with the value
 * looked up in the map. ItemViewHolder holds the key and value TextViews of each row, and
 * onBindViewHolder fills them for a position.
 */
package com.lorsator.installertool.util;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;

import java.util.HashMap;
import java.util.List;

class StateListAdapter extends RecyclerView.Adapter<StateListAdapter.ItemViewHolder> {
    private final HashMap<String, String> valueMap;
    private final List<String> keys;

    StateListAdapter(HashMap<String, String> valueMap, List<String> keys) {
        super();
        this.valueMap = valueMap;
        this.keys = keys;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int i) {
        String key = keys.get(i);
        holder.keyView.setText(key);
        // A key missing from the map gives a null value.
        String value = valueMap.get(key);
        holder.valueView.setText(value);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater mInflater = LayoutInflater.from(viewGroup.getContext());
        // Because the parent is null, the row root's XML layout parameters are not applied.
        View v = mInflater.inflate(2131558499, null);
        ItemViewHolder holder = new ItemViewHolder(v);
        return holder;
    }

    @Override
    public int getItemCount() {
        // The row count comes from keys, not from the map, so a key listed twice shows twice.
        return keys.size();
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView keyView;
        TextView valueView;


        ItemViewHolder(View itemView) {
            super(itemView);
            keyView = itemView.findViewById(R.id.item_state_key);
            valueView = itemView.findViewById(R.id.item_state_value);
        }
    }

}
