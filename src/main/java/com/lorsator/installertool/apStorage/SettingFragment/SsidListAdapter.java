/*
 * Turns a list of network maps into ssid_item rows, each showing the ssid, a lock icon when an
 * encryption mode is present, and one of four signal icons chosen from level. Every row view and
 * its action icon carry the row position as a tag, and the adapter itself listens for their
 * clicks. onClick reads the tag back as a position and passes it, with an ItemAction, to the one
 * registered ItemClickListener.
 */
package com.lorsator.installertool.apStorage.SettingFragment;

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

public class SsidListAdapter extends RecyclerView.Adapter<SsidListAdapter.SsidViewHolder> implements View.OnClickListener{

    private List<Map<String,Object>> items = new ArrayList<>();
    private static Map<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public SsidListAdapter(WLANSTAActivityByStorage activity, List<Map<String,Object>> list) {
        // The list is kept by reference, so the owner edits it in place and then calls
        // notifyDataSetChanged; the activity argument is not stored.
        this.items = list;
    }
    @NonNull
    @Override
    public SsidViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // 创建 ViewHolder
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ssid_item, parent, false);
        SsidViewHolder holder = new SsidViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull SsidViewHolder holder, int position) {//动态地显示在屏幕上
        // 设置数据
        holder.itemView.setTag(position); // 方便在点击事件中获取位置
        holder.actionIcon.setTag(position); // 设置 TAG POSITION

        //Wi-Fi名称
        holder.ssidText.setText(String.valueOf(items.get(position).get("ssid")));

        //是否加密
        if(String.valueOf(items.get(position).get("encrymode")).equals("null") || String.valueOf(items.get(position).get("encrymode")).isEmpty()){
            holder.lockIcon.setVisibility(View.INVISIBLE);
            holder.lockIcon.setImageResource(0);

        }else{
            holder.lockIcon.setVisibility(View.VISIBLE);
            holder.lockIcon.setImageResource(R.drawable.wifi_lock);
        }

        //信号强度显示
        switch (Integer.parseInt(String.valueOf(items.get(position).get("level")))/10 +1){
            case 1:
            case 0: holder.signalIcon.setImageResource(R.drawable.wifi_signal_1); break;
            case 2: holder.signalIcon.setImageResource(R.drawable.wifi_signal_2);break;
            case 3: holder.signalIcon.setImageResource(R.drawable.wifi_signal_3);break;
            default: holder.signalIcon.setImageResource(R.drawable.wifi_signal_4);break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
        // 返回列表大小
    }

    public class SsidViewHolder extends RecyclerView.ViewHolder {
        public ImageView actionIcon,lockIcon,signalIcon;
        public TextView ssidText;;

        public SsidViewHolder(View itemView) {//获取有关的数据
            super(itemView);
            // 查找视图
            ssidText = itemView.findViewById(R.id.ssid_item_SSID);
            lockIcon = itemView.findViewById(R.id.ssid_item_lock);
            signalIcon = itemView.findViewById(R.id.ssid_item_signal);
            actionIcon = itemView.findViewById(R.id.ssid_item_next);

            // 设置点击事件
            actionIcon.setOnClickListener(SsidListAdapter.this);
            itemView.setOnClickListener(SsidListAdapter.this);
        }
    }

    private ItemClickListener itemListener = null;

    public enum ItemAction {
        ITEM,
        UID,
        CHECKBOX,
    }

    public interface ItemClickListener {
        public void onItemClick(View view, ItemAction ItemAction, int position);
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemListener = listener;
    }

    // 单击事件响应
    @Override
    public void onClick(View view) {
        // The tag comes from onBindViewHolder; a view without a tag would give null, and the
        // unboxing cast would then throw.
        int position = (int) view.getTag(); // 获得位置
        if (itemListener != null) {
            ItemAction action;

            // A view whose id equals this fixed constant is reported as UID, and any other view,
            // the row included, as ITEM; CHECKBOX is not produced here.
            if (view.getId() == 2131362955) {
                action = ItemAction.UID;
            } else {
                action = ItemAction.ITEM;
            }

            itemListener.onItemClick(view, action, position);
        }
    }
}
