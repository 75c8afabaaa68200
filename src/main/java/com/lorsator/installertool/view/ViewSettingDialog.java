/*
 * Builds the whole view tree in the constructor, so the text and visibility setters work before
 * the dialog is first shown; onCreate only attaches that prebuilt tree. Every tap goes through
 * onClick, which closes the dialog on OK before forwarding the id, so a listener handling OK runs
 * with the dialog already dismissed.
 */
package com.lorsator.installertool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;

/**
 * Settings of the end user's panel-layout page: three rows (ECU, mode, view) and an OK button.
 * Every tap is reported to the listener with the id of the tapped row or button
 * (component_options_ecu_out, component_options_method_out, component_options_string_out,
 * component_options_ok); OK closes the dialog first. The view row can be hidden.
 */
public class ViewSettingDialog extends Dialog implements View.OnClickListener {
    /**
     * Inflated once with no parent and kept in a field, because onCreate attaches it only later,
     * on first show.
     */
    private final View contentView;
    private final TextView ecuText;
    private final TextView modeText;
    private final TextView viewText;
    /**
     * The row holding the view name; setViewNameVisibility hides or shows this whole row, not just
     * its text.
     */
    private final View viewRow;
    /**
     * Stays null until set; a tap without a listener still dismisses on OK but reports nothing.
     */
    private OnButtonClickListener listener;

    public ViewSettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        // Inflating here rather than in onCreate lets every setter reach its TextView before
        // show() triggers onCreate.
        contentView = View.inflate(context, R.layout.dialog_view_setting, null);
        ecuText = contentView.findViewById(R.id.component_options_ecu);
        modeText = contentView.findViewById(R.id.component_options_method);
        viewText = contentView.findViewById(R.id.component_options_string);
        viewRow = contentView.findViewById(R.id.component_options_string_item);
        contentView.findViewById(R.id.component_options_ecu_out).setOnClickListener(this);
        contentView.findViewById(R.id.component_options_method_out).setOnClickListener(this);
        contentView.findViewById(R.id.component_options_string_out).setOnClickListener(this);
        contentView.findViewById(R.id.component_options_ok).setOnClickListener(this);
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        this.listener = listener;
    }

    public void setEcuName(String name) {
        ecuText.setText(name);
    }

    public void setModeName(String name) {
        modeText.setText(name);
    }

    public void setViewName(String name) {
        viewText.setText(name);
    }

    public void setViewNameVisibility(int visibility) {
        viewRow.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        // The dismiss comes before the listener call and does not depend on it, so OK closes the
        // dialog even when no listener is set.
        if (v.getId() == R.id.component_options_ok) {
            dismiss();
        }
        if (listener != null) {
            listener.onButtonClick(v.getId());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    public interface OnButtonClickListener {
        void onButtonClick(int viewId);
    }
}
