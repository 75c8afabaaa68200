/*
 * Shows each warning map as one row of a RecyclerView list. onCreateViewHolder inflates
 * item_system_check into an ItemViewHolder, which finds the title text view and the divider view.
 * onBindViewHolder fills the title from the map's "warnInfo" value and hides the divider on the
 * last row only. The row count follows the shared items list. A click listener given through
 * setListener is attached only to rows bound after it is set.
 */
package com.lorsator.installertool.ecuModel.setting.SystemCheck;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;

import java.util.List;
import java.util.Map;

public class SystemCheckAdapter extends RecyclerView.Adapter<SystemCheckAdapter.BaseViewHolder>{

    private Context context;
    List<Map<String,String>> items;
    private LayoutInflater inflater;
    private OnItemClickListener listener = null;

    public SystemCheckAdapter(Context context, List<Map<String,String>> item, int layoutId) {
        this.context = context;
        this.items = item;
    }

    @Override
    public void onBindViewHolder(SystemCheckAdapter.BaseViewHolder holder, int position) {
        // String.valueOf turns a missing "warnInfo" key into the text "null" instead of throwing.
        String s = String.valueOf(this.items.get(position).get("warnInfo"));
        holder.titleView.setText(s);
        (holder.divider).setVisibility((position == this.items.size() - 1) ? View.GONE : View.VISIBLE);
        // The position is read once at bind time, so a click reports the position the row had when
        // it was bound. Rows bound before setListener was called get no click handler.
        final int adapterPosition = holder.getAdapterPosition();
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(v, adapterPosition);
                }
            });
        }
    }

    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        this.inflater = LayoutInflater.from(context);
        return new ItemViewHolder(this.inflater.inflate(R.layout.item_system_check, parent, false));
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The base holder only declares divider and titleView. ItemViewHolder is the subclass that
     * fills them from the layout, so a BaseViewHolder created directly leaves both null.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public View divider;
        public TextView titleView;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends BaseViewHolder {
        public ItemViewHolder(View view) {
            super(view);
            this.titleView = (TextView) view.findViewById(R.id.text_system_check_warn);
            this.divider = view.findViewById(R.id.view_system_check_warn_divider);
        }
    }
}
