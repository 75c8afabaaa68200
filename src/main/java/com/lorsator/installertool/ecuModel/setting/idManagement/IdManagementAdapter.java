/*
 * Feeds a RecyclerView of UID rows, each showing the UID, an icon chosen from the visible field,
 * and a checkbox. Check states sit in a static map from position to Boolean that is shared by
 * every instance. setAllChecked rewrites the map for every current row and redraws. Each checkbox
 * change stores its state and tells the activity whether all rows are checked. Taps on a row or on
 * its UID text go to the registered ItemClickListener with the row position and which part was
 * tapped.
 */
package com.lorsator.installertool.ecuModel.setting.idManagement;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import skin.support.content.res.SkinCompatResources;

public class IdManagementAdapter extends RecyclerView.Adapter<IdManagementAdapter.IdManagementViewHolder> implements View.OnClickListener {
    private List<Map<String, Object>> items = new ArrayList<>();
    /**
     * Created once when the class loads and never replaced. initCheckStates only overwrites
     * positions below the current item count, so entries for higher positions can remain from an
     * earlier list.
     */
    private static HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
    private IdManagementActivityByEcu activity;

    public IdManagementAdapter(IdManagementActivityByEcu activity, List<Map<String, Object>> items) {
        this.items = items;
        this.activity = activity;
        initCheckStates(false);
    }

    private void initCheckStates(boolean isChecked) {
        for (int i = 0; i < items.size(); i++) {
            getCheckedStates().put(i, isChecked);
        }
    }

    public HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    public String getAllUids() {
        String allUids = "";
        for (int i = 0; i < getItemCount(); i++) {
            allUids += items.get(i).get("uid");
        }
        return allUids;
    }

    /**
     * Skips positions that have no entry as well as unchecked ones, so it works even if the map
     * was not filled for every row.
     */
    public String getCheckedUids() {
        String checkedUids = "";
        for (int i = 0; i < getItemCount(); i++) {
            if ((getCheckedStates().get(i)==null)||(!getCheckedStates().get(i))) {
                continue;
            }
            checkedUids += items.get(i).get("uid");
        }
        return checkedUids;
    }

    /**
     * Returns every UID as a string in list order, regardless of check state.
     */
    public ArrayList<String> getUidList() {
        ArrayList<String> uidList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            uidList.add(String.valueOf(items.get(i).get("uid")));
        }
        return uidList;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull IdManagementViewHolder holder, final int position) {
        // onClick reads these position tags back to report which row was tapped.
        holder.itemView.setTag(position);
        holder.checkBox.setTag(position);
        holder.uidView.setTag(position);
        holder.uidView.setText(String.valueOf(items.get(position).get("uid")));
        // visible is compared as a string, so a stored Integer 1 and a String "1" both show the
        // yes icon. Any other value shows the no icon.
        if (String.valueOf(items.get(position).get("visible")).equals("1")) {
            holder.iconView.setImageResource(R.mipmap.ic_yes);
        } else {
            holder.iconView.setImageResource(R.mipmap.ic_no);
        }

        // Row backgrounds alternate by position parity.
        if (position % 2 == 0) {
            holder.rowLayout.setBackgroundColor(SkinCompatResources.getColor(activity,2131099738));
        } else {
            holder.rowLayout.setBackgroundColor(SkinCompatResources.getColor(activity,R.color.dialog_bk_color));
        }

        // The listener is cleared before setChecked. Otherwise the listener left from the row this
        // holder showed before would fire and write this state under its old position.
        holder.checkBox.setOnCheckedChangeListener(null);
        // This needs an entry for the position, which the constructor and setAllChecked supply for
        // every row.
        holder.checkBox.setChecked(getCheckedStates().get(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is the one captured at bind time, and a later bind replaces this
                // listener.
                getCheckedStates().put(position, isChecked);
                activity.setSelectAllChecked(isAllSelected());
            }
        });
    }

    /**
     * Uses the same length test on concatenated UIDs. With uids 7 and 89, checking only 89 gives
     * length 2 against 3, so the result is false.
     */
    public Boolean isAllSelected() {
        String allUids = getAllUids();
        String checkedUids = getCheckedUids();
        if (checkedUids.length() == allUids.length()) {
            return true;
        }
        return false;
    }

    @NonNull
    @Override
    public IdManagementViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_id_management_list_item, parent, false);
        return new IdManagementViewHolder(view);
    }

    public class IdManagementViewHolder extends RecyclerView.ViewHolder {
        public TextView uidView;
        public ImageView iconView;
        public CheckBox checkBox;
        public LinearLayout rowLayout;

        public IdManagementViewHolder(View view) {
            super(view);
            uidView = view.findViewById(R.id.tv_uid);
            iconView = view.findViewById(R.id.img_visible_icon);
            checkBox = view.findViewById(androidx.appcompat.R.id.checkbox);
            rowLayout = view.findViewById(R.id.ll_list);
            // Only the UID text and the whole row are routed to onClick. The checkbox handles its
            // own changes in onBindViewHolder.
            uidView.setOnClickListener(IdManagementAdapter.this);
            view.setOnClickListener(IdManagementAdapter.this);
        }
    }

    /**
     * Marks every current row checked or unchecked and redraws, so onBindViewHolder pushes the new
     * state into each visible checkbox.
     */
    public void setAllChecked(boolean isChecked) {
        initCheckStates(isChecked);
        notifyDataSetChanged();
    }

    public enum ClickTarget {
        ITEM,UID,CHECKBOX
    }

    private ItemClickListener clickListener = null;

    public void setItemClickListener(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, ClickTarget clickTarget, int position);
    }


    @Override
    public void onClick(View view) {
        // The tag set in onBindViewHolder gives the position. A tap on the UID text reports UID,
        // and a tap anywhere else reports ITEM.
        int position= (int)view.getTag();
        // With no listener registered, taps are ignored.
        if(clickListener!=null){
            if(view.getId()!=R.id.tv_uid){
                clickListener.onItemClick(view, ClickTarget.ITEM, position);
            }else{
                clickListener.onItemClick(view, ClickTarget.UID, position);
            }
        }
    }
}
