/*
 * Shows a non-cyclic wheel picker over a list of strings, with confirm and cancel controls, and
 * reports the chosen index through SelectListener. The constructor sets up the wheel and the click
 * handlers. setItems swaps in a new list by building a fresh adapter and resets the wheel to the
 * first entry.
 */
package com.lorsator.installertool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;
import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;

import java.util.ArrayList;
import java.util.List;

import com.contrarywind.listener.OnItemSelectedListener;

public class SelectDialog extends Dialog implements View.OnClickListener {
    /**
     * Starts empty, so the wheel shows nothing until setItems is called.
     */
    private List<String> items = new ArrayList<>();
    private WheelView wheelView;
    private View contentView;
    /**
     * Updated on each wheel selection event, but onClick reads the wheel's current item instead of
     * this field.
     */
    private int selectedIndex;
    private SelectListener listener;
    public SelectDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews(context);
    }

    private void initViews(Context context) {
        contentView = View.inflate(getContext(), R.layout.setting_select_dialog, null);
        RelativeLayout cancelView = contentView.findViewById(R.id.empty_view);
        TextView confirmView = contentView.findViewById(R.id.dialog_confirm_bth);
        TextView cancelButton = contentView.findViewById(R.id.dialog_cancel_bth);

        wheelView = contentView.findViewById(R.id.wheel_view_loc);
        wheelView.setCyclic(false);
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(items);
        wheelView.setAdapter(adapter);
        wheelView.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selectedIndex = index;
            }
        });

        cancelView.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }


    /**
     * Returns the list last passed to setItems, or the initial empty list, as the field itself and
     * not a copy.
     */
    public List<String> getItems() {
        return items;
    }
    public void setOnWheelActionListener(SelectListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the wheel without calling the SelectListener.
     */
    public void setSelectedIndex(int selected) {
        wheelView.setCurrentItem(selected);
    }
    public void setItems(List<String> newItems) {
        setItemsAndNotify(newItems, true);
    }
    /**
     * When notifyChange is true and a listener is set, onConfirm(0) fires at once, matching the
     * reset to index 0; for example, setItems with ["a","b"] reports 0 even if the wheel showed
     * index 1 before.
     */
    public void setItemsAndNotify(List<String> newItems, boolean notifyChange) {
        this.items = newItems;
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(items);
        wheelView.setAdapter(adapter);
        wheelView.setCurrentItem(0);
        if (listener != null && notifyChange) {
            listener.onConfirm(0);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_confirm_bth:
                if (listener != null) {
                    listener.onConfirm(wheelView.getCurrentItem());
                }
                // falls through: confirming also closes the dialog
            case R.id.dialog_cancel_bth:
            case R.id.empty_view:
                if (listener != null) {
                    listener.onCancel();
                }
                this.dismiss();
                break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    public interface SelectListener {
        void onConfirm(int index);
        void onCancel();
    }
}
