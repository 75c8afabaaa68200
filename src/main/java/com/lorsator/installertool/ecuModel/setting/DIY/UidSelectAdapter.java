/*
 * Backs the DIY ID list: each row shows a UID, an icon chosen from its "visible" value and a check
 * box. The adapter turns the check states into the UID strings and lists the screen reads back.
 * States sit in a map keyed by row position, set to false for every row at construction.
 * setAllCheckedAndNotify rewrites them all. Each box change writes its own entry, then tells the
 * activity whether every row is now checked.
 */
package com.lorsator.installertool.ecuModel.setting.DIY;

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

/**
 * RecyclerView adapter for the DIY ID list: one row per UID with its "from ECU" mark and a check box. Check states
 * are kept per position (a missing entry counts as unchecked); a check change updates the screen's select-all box.
 */
public class UidSelectAdapter extends RecyclerView.Adapter<UidSelectAdapter.UidSelectViewHolder> {
    private List<Map<String, Object>> items;
    /**
     * Keyed by adapter position, not by UID, so an entry belongs to whatever item sits at that
     * index in items.
     */
    private HashMap<Integer, Boolean> checkedStates = new HashMap<Integer, Boolean>();
    private DiyIdManagementActivityByEcu activity;

    public UidSelectAdapter(DiyIdManagementActivityByEcu activity, List<Map<String, Object>> items) {
        this.items = items;
        this.activity = activity;
        initCheckStates(false);
    }

    private void initCheckStates(boolean isChecked) {
        for (int i = 0; i < items.size(); i++) {
            checkedStates.put(i, isChecked);
        }
    }

    private boolean isChecked(int position) {
        return Boolean.TRUE.equals(checkedStates.get(position));
    }

    /**
     * Returns the live map, so changes the caller makes show up in later reads and binds.
     */
    public Map<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * UIDs are appended in list order with no separator, e.g. rows "A1" and "B2" give "A1B2"; an
     * empty list gives an empty string.
     */
    public String getAllUids() {
        String allUids = "";
        for (int i = 0; i < getItemCount(); i++) {
            allUids += items.get(i).get("uid");
        }
        return allUids;
    }

    /**
     * Joins the same way as getAllUids, limited to rows whose state is true.
     */
    public String getCheckedUids() {
        String checkedUids = "";
        for (int i = 0; i < getItemCount(); i++) {
            if (isChecked(i)) {
                checkedUids += items.get(i).get("uid");
            }
        }
        return checkedUids;
    }

    public String getUncheckedUids() {
        String uncheckedUids = "";
        for (int i = 0; i < getItemCount(); i++) {
            if (!isChecked(i)) {
                uncheckedUids += items.get(i).get("uid");
            }
        }
        return uncheckedUids;
    }

    /**
     * Each uid goes through String.valueOf, so a row without one adds the text "null".
     */
    public ArrayList<String> getUidList() {
        ArrayList<String> uidList = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            uidList.add(String.valueOf(items.get(i).get("uid")));
        }
        return uidList;
    }

    /**
     * Every position from 0 to items.size()-1 is overwritten, then all rows rebind so the boxes
     * show the new state.
     */
    public void setAllCheckedAndNotify(boolean isChecked) {
        initCheckStates(isChecked);
        notifyDataSetChanged();
    }

    /**
     * Returns true for an empty list, since no row is unchecked.
     */
    private boolean isAllSelected() {
        for (int i = 0; i < getItemCount(); i++) {
            if (!isChecked(i)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public UidSelectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_id_management_list_item, parent, false);
        return new UidSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull UidSelectViewHolder holder, final int position) {
        holder.uidView.setText(String.valueOf(items.get(position).get("uid")));
        // String.valueOf turns a missing value into "null", which gets the no icon like any value
        // other than "1".
        if (String.valueOf(items.get(position).get("visible")).equals("1")) {
            holder.iconView.setImageResource(R.mipmap.ic_yes);
        } else {
            holder.iconView.setImageResource(R.mipmap.ic_no);
        }
        // Even positions get white and odd ones the dialog background color, so rows 0, 2 and 4
        // are white.
        if (position % 2 == 0) {
            holder.rowLayout.setBackgroundColor(SkinCompatResources.getColor(activity, R.color.white));
        } else {
            holder.rowLayout.setBackgroundColor(SkinCompatResources.getColor(activity, R.color.dialog_bk_color));
        }
        // The old listener is removed first. A recycled holder still carries the listener of its
        // previous position, and setChecked would fire it and write this row's state under that
        // position.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(isChecked(position));
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the new state under the position this holder was bound to, then refreshes
                // the select-all box from a full scan of the rows.
                checkedStates.put(position, isChecked);
                activity.setSelectAll(isAllSelected());
            }
        });
    }

    public class UidSelectViewHolder extends RecyclerView.ViewHolder {
        public TextView uidView;
        public ImageView iconView;
        public CheckBox checkBox;
        public LinearLayout rowLayout;

        public UidSelectViewHolder(View view) {
            super(view);
            uidView = view.findViewById(R.id.tv_uid);
            iconView = view.findViewById(R.id.img_visible_icon);
            checkBox = view.findViewById(R.id.checkbox);
            rowLayout = view.findViewById(R.id.ll_list);
        }
    }
}
