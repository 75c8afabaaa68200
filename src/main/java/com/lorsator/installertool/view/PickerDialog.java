/*
 * Single-choice dialog around a non-cyclic wheel of strings. setItems fills the wheel and resets
 * it to the first entry, and confirm reports the wheel's current position to a SelectionListener.
 * Confirm, cancel or a tap on the root container all dismiss it, and as with any Dialog the
 * inflated view is attached only in onCreate.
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
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class PickerDialog extends Dialog implements View.OnClickListener {

    private WheelView wheel;
    private SelectionListener listener;
    private int selectedIndex;
    private View contentView;

    public PickerDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        List<String> list = new ArrayList<>();
        initViews(context);
    }

    private void initViews(Context context) {
        contentView = View.inflate(getContext(), R.layout.dialog_picker, null);
        RelativeLayout container = contentView.findViewById(R.id.picker_root);
        TextView confirm = contentView.findViewById(R.id.picker_confirm);
        TextView cancel = contentView.findViewById(R.id.picker_cancel);
        wheel = contentView.findViewById(R.id.picker_wheel);
        wheel.setCyclic(false);
        wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // Records the index the wheel settles on after each scroll.
                selectedIndex = index;
            }
        });
        container.setOnClickListener(this);
        confirm.setOnClickListener(this);
        cancel.setOnClickListener(this);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void selectIndex(int index) {
        // Moves the wheel without notifying the listener.
        wheel.setCurrentItem(index);
    }

    public void setItems(List<String> items) {
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        // The listener hears 0 right away so the caller's state matches the reset wheel; a
        // listener set after setItems does not get this call.
        wheel.setCurrentItem(0);
        if (listener != null) {
            listener.onSelected(0);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_confirm:
                if (listener != null) {
                    // Reports the position shown on the wheel at the moment of confirming.
                    listener.onSelected(wheel.getCurrentItem());
                }
                // confirming also closes the dialog
            case R.id.picker_cancel:
            // picker_root is the outer container, so a tap outside the controls closes the dialog
            // without reporting a choice.
            case R.id.picker_root:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    public interface SelectionListener {
        void onSelected(int index);
    }
}
