/*
 * Shows a two-button confirmation dialog whose title, message and confirm label callers can set,
 * and reports button taps through ConfirmDialogListener. The layout is inflated and its buttons
 * are wired in the constructor, so the setters work before show(). onCreate only attaches the
 * prepared view.
 */
package com.lorsator.installertool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;

public class ConfirmDialog2 extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView messageView;
    private TextView cancelButton;
    private TextView confirmButton;
    private View contentView;
    private ConfirmDialogListener listener;
    public ConfirmDialog2(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews(context);
    }

    /**
     * Inflates the layout without a parent, and both buttons route their taps to this dialog's
     * onClick.
     */
    private void initViews(Context context) {
        contentView = View.inflate(getContext(), R.layout.setting_confirm_dialog2, null);
        titleView = contentView.findViewById(androidx.core.R.id.title);
        messageView = contentView.findViewById(R.id.tv_dialog_note);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setConfirmText(String text) {
        confirmButton.setText(text);
    }

    public void setOnDialogActionListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty title hides the title view with GONE so it takes no space; any other text
     * makes it visible again.
     */
    public void setTitleText(String title) {
        if (TextUtils.isEmpty(title)) {
            titleView.setVisibility(View.GONE);
        }else {
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == (R.id.btn_confirm)) {
            if (listener != null) {
                listener.onConfirm();
            }
        }else if (v.getId() == R.id.btn_cancel) {
            dismiss();
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }
    public interface ConfirmDialogListener {
        void onConfirm();
        void onCancel();
    }
}
