/*
 * Generic RecyclerView adapter base. A subclass supplies a layout id for each view type and a
 * bindItem that fills one row, while this class inflates the rows, holds the item list and wires
 * an optional debounced row-click callback. setItems swaps the list and redraws every row, and a
 * null list counts as zero rows.
 */
package com.lorsator.installertool.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.listeners.DebouncedClickListener;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter{

    private List<T> items;
    private Context context;

    public BaseListAdapter(Context context) {
        this.context = context;
    }

    public abstract int getLayoutId(int viewType);

    /**
     * Inflates with no parent, so layout params set on the XML root are not applied against the
     * RecyclerView.
     */
    public View createItemView(int viewType){
        return View.inflate(context, getLayoutId(viewType), null);
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public interface ItemClickListener<T> {
        void onItemClick(View itemView, T item, int position);
    }

    ItemClickListener<T> itemClickListener;

    public void setItemClickListener(ItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    protected abstract void bindItem(View itemView, T item, int position);

    /**
     * The click listener reads the item at the position given to this bind, not one looked up at
     * click time. It is attached only if a listener was registered before the bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if(itemClickListener != null) {
            holder.itemView.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    itemClickListener.onItemClick(holder.itemView, items.get(position), position);
                }
            });
        }
        bindItem(holder.itemView, items.get(position), position);
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int itemViewType) {
        View view = createItemView(itemViewType);
        // ViewHolder is abstract, so an empty anonymous subclass wraps the view.
        RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(view) {
        };
        return holder;
    }

}
