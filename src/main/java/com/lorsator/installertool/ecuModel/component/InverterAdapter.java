/*
 * Binds a list of inverter records, each a map of string keys to values, to a RecyclerView,
 * choosing one of three row layouts from the record's panelNum: "4", "2", or anything else for a
 * single channel. getItemViewType and onCreateViewHolder pick the holder subclass, and
 * onBindViewHolder repeats the same panelNum test so it only touches the views that holder looked
 * up. The power text shown depends on the ecu_model, inverter_type, machine_code and status keys,
 * and "NC" appears wherever no reading is displayed. A static selection map, reset by the
 * constructor and rewritten by setItemSelection, decides which rows show their selector views. One
 * optional click listener receives the clicked position.
 */
package com.lorsator.installertool.ecuModel.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 逆变器列表适配器
 */
class InverterAdapter extends RecyclerView.Adapter<InverterAdapter.ItemViewHolder> {

    /* 定义监听器接口 */
    public interface OnItemClickListener {
        /**
         * 用于响应用户点击操作时的事件。
         * 当用户点击列表中的某一项时，此方法会被调用。
         * @param v 被点击的视图对象。
         * @param position 被点击的项的位置索引，用于标识用户点击的是哪个项目。
         */
        void onItemClick(View v, int position);
    }
    /* 保存监听器 */
    private OnItemClickListener itemClickListener = null;
    /**
     * Maps row index to selected flag. Because it is static, every adapter instance shares it, so
     * constructing a new adapter clears whatever selection an earlier one held. Keys exist only
     * for indices below items.size() at the last reset, which is why onBindViewHolder checks for
     * null before unboxing.
     */
    private static HashMap<Integer, Boolean> selectionStates = new HashMap<>();
    private Context context;
    /**
     * The adapter keeps a reference to the caller's list and reads it on every bind and count, so
     * changes to it show only after a notify call.
     */
    List<Map<String, Object>> items;
    /**
     * Reassigned from the context each time onCreateViewHolder runs.
     */
    private LayoutInflater inflater;

    /**
     * Starts with every row unselected by writing false for each current index.
     */
    public InverterAdapter(Context context, List<Map<String, Object>> items, int selectedPosition) {
        this.context = context;
        this.items = items;
        applySelection(false, -1);
    }

    /**
     * Keeps everything before the first '.', so "12.3.4" becomes "12". Values such as "-" or
     * "null" contain no dot and pass through unchanged.
     */
    private static String dropFraction(String value) {
        int dot = value.indexOf(".");
        return dot < 0 ? value : value.substring(0, dot);
    }

    /**
     * A negative position gives every row the same state, so (false, -1) clears all rows and
     * (true, -1) selects all of them. Any other position first clears all rows and then sets only
     * that one, so at most one row stays selected: (true, 2) on four items gives {0:false,
     * 1:false, 2:true, 3:false}. The position is not range-checked, so an index past the list
     * still gets a key.
     */
    private void applySelection(boolean state, int position) {
        if (position < 0) {
            for (int i = 0; i < items.size(); i++) {
                selectionStates.put(i, state);
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                selectionStates.put(i, false);
            }
            selectionStates.put(position, state);
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, so the selector views follow the new flags.
     */
    public void setItemSelection(boolean state, int position) {
        applySelection(state, position);
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Map values are read through String.valueOf, so a missing key becomes the text "null"
        // instead of throwing. This holds for every lookup below, and absent keys simply fail the
        // equals tests.
        String inverterId = String.valueOf(items.get(position).get("inverter_id"));
        if ("4".equals(String.valueOf(items.get(position).get("panelNum")))) {
            // A recycled holder may have been hidden by an earlier row whose model was "-", so the
            // layout is made visible again before the model check can hide it.
            holder.quadLayout.setVisibility(View.VISIBLE);
            holder.inverterId.setText(inverterId);
            /* 四路逆变器设置 */
            if (String.valueOf(items.get(position).get("ecu_model")).equals("01")) {
                // Types "02" and "03" show all four readings, with "-" replaced by "NC". Type "00"
                // shows NC on all four. Any other type, or a missing key, leaves the four texts as
                // they were.
                if (items.get(position).get("inverter_type") != null && (String.valueOf(items.get(position).get("inverter_type")).equals("02") || String.valueOf(items.get(position).get("inverter_type")).equals("03"))) {
                    String power_1 = String.valueOf(items.get(position).get("power_1"));
                    String power_2 = String.valueOf(items.get(position).get("power_2"));
                    String power_3 = String.valueOf(items.get(position).get("power_3"));
                    String power_4 = String.valueOf(items.get(position).get("power_4"));
                    if (power_1.equals("-")) {
                        holder.quadPower1.setText("NC");
                    } else {
                        holder.quadPower1.setText(power_1);
                    }
                    if (power_2.equals("-")) {
                        holder.quadPower2.setText("NC");
                    } else {
                        holder.quadPower2.setText(power_2);
                    }
                    if (power_3.equals("-")) {
                        holder.quadPower3.setText("NC");
                    } else {
                        holder.quadPower3.setText(power_3);
                    }
                    if (power_4.equals("-")) {
                        holder.quadPower4.setText("NC");
                    } else {
                        holder.quadPower4.setText(power_4);
                    }
                } else if (items.get(position).get("inverter_type") != null && String.valueOf(items.get(position).get("inverter_type")).equals("00")) {
                    holder.quadPower1.setText("NC");
                    holder.quadPower2.setText("NC");
                    holder.quadPower3.setText("NC");
                    holder.quadPower4.setText("NC");
                }
            } else if (String.valueOf(items.get(position).get("ecu_model")).equals("-")) {
                // Only a model of "-" hides the row content. Any other unrecognised model keeps
                // the row visible with just the id set.
                holder.quadLayout.setVisibility(View.GONE);
            }
            // The selector views follow the shared flag, and a missing key counts as unselected.
            if (selectionStates.get(position) != null && selectionStates.get(position)) {
                holder.quadSelector1.setVisibility(View.VISIBLE);
                holder.quadSelector2.setVisibility(View.VISIBLE);
                holder.quadSelector3.setVisibility(View.VISIBLE);
                holder.quadSelector4.setVisibility(View.VISIBLE);
            } else {
                holder.quadSelector1.setVisibility(View.GONE);
                holder.quadSelector2.setVisibility(View.GONE);
                holder.quadSelector3.setVisibility(View.GONE);
                holder.quadSelector4.setVisibility(View.GONE);
            }
        } else if ("2".equals(String.valueOf(items.get(position).get("panelNum")))) {
            holder.panel2Layout.setVisibility(View.VISIBLE);
            // Shows characters 6 to 11 of the id, so the id needs at least 12 characters or
            // substring throws; "123456789012" shows "789012".
            holder.panel2Id.setText(inverterId.substring(6, 12));
            // For model "01", type "00" shows NC on both channels. Any other type shows both
            // readings, with "-" shown as NC.
            if (String.valueOf(items.get(position).get("ecu_model")).equals("01")) {
                if (items.get(position).get("inverter_type") != null && String.valueOf(items.get(position).get("inverter_type")).equals("00")) {
                    holder.twoPanelPower1.setText("NC");
                    holder.twoPanelPower2.setText("NC");
                } else {
                    String power_1 = String.valueOf(items.get(position).get("power_1"));
                    String power_2 = String.valueOf(items.get(position).get("power_2"));
                    if (power_1.equals("-")) {
                        holder.twoPanelPower1.setText("NC");
                    } else {
                        holder.twoPanelPower1.setText(power_1);
                    }
                    if (power_2.equals("-")) {
                        holder.twoPanelPower2.setText("NC");
                    } else {
                        holder.twoPanelPower2.setText(power_2);
                    }
                }
            } else if (String.valueOf(items.get(position).get("ecu_model")).equals("02")) {
                // For model "02", a machine code of "FF" forces NC. With a missing or other code,
                // readings appear only when equipment_status is "1". Each channel then shows NC if
                // its pv status is "1" and otherwise its power with the fraction dropped.
                if (items.get(position).get("machine_code") == null || !String.valueOf(items.get(position).get("machine_code")).equals("FF")) {
                    String pv1_status = String.valueOf(items.get(position).get("pv1_status"));
                    String pv2_status = String.valueOf(items.get(position).get("pv2_status"));
                    if (String.valueOf(items.get(position).get("equipment_status")).equals("1")) {
                        String power_1 = String.valueOf(items.get(position).get("power_1"));
                        String power_2 = String.valueOf(items.get(position).get("power_2"));
                        if (pv1_status.equals("1")) {
                            holder.twoPanelPower1.setText("NC");
                        } else {
                            // Cuts the fraction, so "123.45" becomes "123". A value with no '.'
                            // is shown as it is.
                            holder.twoPanelPower1.setText(dropFraction(power_1));
                        }
                        if (pv2_status.equals("1")) {
                            holder.twoPanelPower2.setText("NC");
                        } else {
                            holder.twoPanelPower2.setText(dropFraction(power_2));
                        }
                    } else {
                        holder.twoPanelPower1.setText("NC");
                        holder.twoPanelPower2.setText("NC");
                    }
                } else {
                    holder.twoPanelPower1.setText("NC");
                    holder.twoPanelPower2.setText("NC");
                }
            } else if (String.valueOf(items.get(position).get("ecu_model")).equals("-")) {
                holder.panel2Layout.setVisibility(View.GONE);
            }
            if (selectionStates.get(position) != null && selectionStates.get(position)) {
                holder.twoPanelSelector.setVisibility(View.VISIBLE);
                holder.twoPanelDetail.setVisibility(View.VISIBLE);
            } else {
                holder.twoPanelSelector.setVisibility(View.GONE);
                holder.twoPanelDetail.setVisibility(View.GONE);
            }
        } else {
            /* 一路逆变器设置 */
            holder.shortId.setText(inverterId.substring(9, 12));
            // The short id set just above takes characters 9 to 11 of the inverter id, so
            // "123456789012" shows "012" and a shorter id throws. The layout is made visible again
            // for the same recycling reason as in the other row types.
            holder.panel1Layout.setVisibility(View.VISIBLE);
            // A single-channel row on model "01" always shows NC.
            if (String.valueOf(items.get(position).get("ecu_model")).equals("01")) {
                holder.powerValue.setText("NC");
            } else if (String.valueOf(items.get(position).get("ecu_model")).equals("02")) {
                // On model "02", a reading appears only when the machine code is "03" or "FF",
                // equipment_status is "1" and pv1_status is not "1"; a power of 250.7 would then
                // show as "250". Every other combination shows NC.
                if (items.get(position).get("machine_code") != null && (String.valueOf(items.get(position).get("machine_code")).equals("03") || String.valueOf(items.get(position).get("machine_code")).equals("FF"))) {
                    String pv1_status = String.valueOf(items.get(position).get("pv1_status"));
                    if (String.valueOf(items.get(position).get("equipment_status")).equals("1")) {
                        String power_1 = String.valueOf(items.get(position).get("power_1"));
                        if (pv1_status.equals("1")) {
                            holder.powerValue.setText("NC");
                        } else {
                            holder.powerValue.setText(dropFraction(power_1));
                        }
                    } else {
                        holder.powerValue.setText("NC");
                    }
                } else {
                    holder.powerValue.setText("NC");
                }
            } else if (String.valueOf(items.get(position).get("ecu_model")).equals("-")) {
                holder.panel1Layout.setVisibility(View.GONE);
            }
            if (selectionStates.get(position) != null && selectionStates.get(position)) {
                holder.onePanelSelector.setVisibility(View.VISIBLE);
            } else {
                holder.onePanelSelector.setVisibility(View.GONE);
            }
        }
        // The adapter position is captured at bind time, and the click handler reports this stored
        // value. A handler is attached only if a listener was registered before this bind.
        final int pos = holder.getAdapterPosition();
        //为ItemView设置监听器
        if (null != itemClickListener) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(v, pos);
                }
            });
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        inflater = LayoutInflater.from(context);
        // viewType comes from getItemViewType, which returns only 1, 2 or 4, so each value maps to
        // its own holder class and layout.
        switch (viewType) {
            case 1:
                return new OnePanelHolder(inflater.inflate(R.layout.vh_one_panel, parent, false));
            case 2:
                return new TwoPanelHolder(inflater.inflate(R.layout.vh_two_panel, parent, false));
            case 4:
                return new FourPanelHolder(inflater.inflate(R.layout.vh_four_panel, parent, false));
            default:
                return null;
        }
    }

    /**
     * Applies only to rows bound afterwards, because click handlers are attached inside
     * onBindViewHolder.
     */
    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * 根据列表项的路数(panelNum)返回视图类型：4、2 或 1
     */
    @Override
    public int getItemViewType(int position) {
        // Uses the same panelNum test as onBindViewHolder. The two must stay in step, because the
        // bind code uses only the view fields filled by the holder type returned here.
        if ("4".equals(String.valueOf(items.get(position).get("panelNum")))) {
            // 四路设备
            return 4;
        } else if ("2".equals(String.valueOf(items.get(position).get("panelNum")))) {
            // 二路设备
            return 2;
        } else {
            // 单路设备
            return 1;
        }
    }

    /**
     * Base holder that declares the view fields of all three layouts. Each subclass fills only the
     * fields in its own layout and leaves the rest null, so binding code may touch only the fields
     * for the row's type.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView shortId, panel2Id, powerValue, twoPanelPower1, twoPanelPower2;
        public TextView inverterId, quadPower1, quadPower2, quadPower3, quadPower4;
        public TextView onePanelSelector, twoPanelSelector, twoPanelDetail;
        public TextView quadSelector1, quadSelector2, quadSelector3, quadSelector4;
        public LinearLayout panel1Layout, panel2Layout, quadLayout;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Fills the id, power, layout and selector fields that the single-channel branch of
     * onBindViewHolder uses.
     */
    public static class OnePanelHolder extends ItemViewHolder {
        public OnePanelHolder(View itemView) {
            super(itemView);
            shortId = (TextView) itemView.findViewById(R.id.short_id);
            powerValue = (TextView) itemView.findViewById(R.id.power_1);
            ImageView arrowIcon1 = (ImageView) itemView.findViewById(R.id.arrow_icon_1);
            panel1Layout = (LinearLayout) itemView.findViewById(R.id.one_panel_layout);
            onePanelSelector = (TextView) itemView.findViewById(R.id.one_panel_selector);
        }
    }

    /**
     * Fills the id, two power texts, layout, selector and detail views that the two-channel branch
     * uses.
     */
    public static class TwoPanelHolder extends ItemViewHolder {
        public TwoPanelHolder(View itemView) {
            super(itemView);
            panel2Id = (TextView) itemView.findViewById(R.id.panel_2_id);
            twoPanelPower1 = (TextView) itemView.findViewById(R.id.two_panel_power_1);
            ImageView arrowIcon2 = (ImageView) itemView.findViewById(R.id.arrow_icon_2);
            twoPanelPower2 = (TextView) itemView.findViewById(R.id.two_panel_power_2);
            ImageView arrowIcon3 = (ImageView) itemView.findViewById(R.id.arrow_icon_3);
            panel2Layout = (LinearLayout) itemView.findViewById(R.id.two_panel_layout);
            twoPanelSelector = (TextView) itemView.findViewById(R.id.two_panel_selector);
            twoPanelDetail = (TextView) itemView.findViewById(R.id.two_panel_detail);
        }
    }

    /**
     * Fills the id, four power texts, layout and four selectors that the four-channel branch uses.
     */
    public static class FourPanelHolder extends ItemViewHolder {
        public FourPanelHolder(View itemView) {
            super(itemView);
            inverterId = (TextView) itemView.findViewById(R.id.inverter_id);
            quadPower1 = (TextView) itemView.findViewById(R.id.quad_power_1);
            ImageView arrowIcon4 = (ImageView) itemView.findViewById(R.id.arrow_icon_4);
            quadPower2 = (TextView) itemView.findViewById(R.id.quad_power_2);
            ImageView arrowIcon5 = (ImageView) itemView.findViewById(R.id.arrow_icon_5);
            quadPower3 = (TextView) itemView.findViewById(R.id.quad_power_3);
            ImageView arrowIcon6 = (ImageView) itemView.findViewById(R.id.arrow_icon_6);
            quadPower4 = (TextView) itemView.findViewById(R.id.quad_power_4);
            ImageView arrowIcon7 = (ImageView) itemView.findViewById(R.id.arrow_icon_7);
            quadLayout = (LinearLayout) itemView.findViewById(R.id.four_panel_layout);
            quadSelector1 = (TextView) itemView.findViewById(R.id.quad_selector_1);
            quadSelector2 = (TextView) itemView.findViewById(R.id.quad_selector_2);
            quadSelector3 = (TextView) itemView.findViewById(R.id.quad_selector_3);
            quadSelector4 = (TextView) itemView.findViewById(R.id.quad_selector_4);
        }
    }
}
