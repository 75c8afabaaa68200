/*
 * Turns a list of maps into Wi-Fi rows, using each map's "ssid", "encrymode" and "level" values to
 * set the row's name text, its lock icon and one of four signal icons. The adapter keeps the
 * caller's list object, so the owner changes rows by editing that same list and then calling
 * notifyDataSetChanged. Each row and its more icon carry the row position as a view tag. The
 * adapter itself listens for clicks on both and passes each click on to an ItemClickListener, with
 * a ClickTarget and that position.
 */
package com.lorsator.installertool.ecuModel.setting.network;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiListAdapter extends RecyclerView.Adapter<WifiListAdapter.ViewHolder> implements View.OnClickListener {
    private List<Map<String, Object>> items = new ArrayList<>();

    private ItemClickListener itemClickListener = null;
    private static Map<Integer, Boolean> isSelected = new HashMap<>();

    public WifiListAdapter(WlanNetworkActivityByEcu wlanNetworkActivity, List<Map<String, Object>> items) {
        // Keeps a reference to the list, not a copy, so later clear and add calls the caller makes
        // on that list show up after a notify.
        this.items = items;
    }

    //新增view控件。初始化布局
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_wifi_list, parent, false);
        return new ViewHolder(view);
    }

    //繫結資料。數據加載
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // The position goes into both tags because onClick only receives the clicked view and
        // reads the position back from its tag.
        holder.itemView.setTag(position);
        holder.moreIcon.setTag(position);
        holder.ssidText.setText(String.valueOf(items.get(position).get("ssid")));
        // Only the exact string "00" hides the lock; a missing key becomes "null" through
        // String.valueOf, so such a row shows the lock.
        if (String.valueOf(items.get(position).get("encrymode")).equals("00")) {
            holder.lockIcon.setVisibility(View.INVISIBLE);
            holder.lockIcon.setImageResource(0);
        } else {
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setImageResource(R.drawable.ic_wifi_setting_ssid_lock_24px);
        }
        // Integer division buckets the level into steps of 25: 10 gives case 1, 30 case 2, 60 case
        // 3, and 75 or more the default. A level from -49 to -25 gives case 0, and -50 or below
        // wraps round to the default. A non-numeric level throws NumberFormatException.
        int level = Integer.parseInt(String.valueOf(items.get(position).get("level"))) / 25;
        switch (level + 1) {  //依level顯示對該顯示的圖片。
            case 0:
            case 1:
                holder.signalIcon.setImageResource(R.drawable.ic_wifi_setting_ssid_signal1_24px);
                break;
            case 2:
                holder.signalIcon.setImageResource(R.drawable.ic_wifi_setting_ssid_signal2_24px);
                break;
            case 3:
                holder.signalIcon.setImageResource(R.drawable.ic_wifi_setting_ssid_signal3_24px);
                break;
            default:
                holder.signalIcon.setImageResource(R.drawable.ic_wifi_setting_ssid_signal4_24px);
                break;
        }
    }

    public enum ClickTarget {
        ITEM, UID, CHECKBOX
    }

    public interface ItemClickListener {
        void onItemClick(View view, ClickTarget target, int position);
    }


    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView ssidText;
        public ImageView lockIcon;
        public ImageView signalIcon;
        public ImageView moreIcon;

        public ViewHolder(View item) {
            super(item);
            ssidText = item.findViewById(R.id.wifi_ssid);
            lockIcon = item.findViewById(R.id.my_lock);
            signalIcon = item.findViewById(R.id.signalBySSID);
            moreIcon = item.findViewById(R.id.moreInfo);
            moreIcon.setOnClickListener(WifiListAdapter.this);
            item.setOnClickListener(WifiListAdapter.this);
        }
    }

    @Override
    public void onClick(View view) {
        // Relies on the Integer tag set in onBindViewHolder; nothing is reported while no listener
        // is set.
        int position = (Integer) view.getTag();
        if (null != itemClickListener) {
            // The more icon's id is moreInfo, so it and the row both land in the default branch
            // and report ITEM; only a view with id uid reports UID.
            switch (view.getId()) {
                case R.id.uid:
                    itemClickListener.onItemClick(view, ClickTarget.UID, position);
                    break;
                default:
                    itemClickListener.onItemClick(view, ClickTarget.ITEM, position);
                    break;
            }
        }
    }
}
