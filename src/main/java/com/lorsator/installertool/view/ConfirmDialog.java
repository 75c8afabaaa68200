/*
 * Confirm/cancel dialog. Its content view is inflated in the constructor but only becomes the
 * window content in onCreate, so setContentLayout and appendLayout must run before the dialog is
 * first shown. Both buttons go through onClick to an ActionListener, which decides whether the
 * dialog closes.
 */
package com.lorsator.installertool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.lorsator.installertool.R;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView titleView;
    private ActionListener listener;
    private RelativeLayout container;
    private View contentView;

    public ConfirmDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initViews();
    }

    private void initViews() {
        // Inflated with no parent; onCreate attaches it to the window.
        contentView = View.inflate(getContext(), R.layout.dialog_confirm, null);
        titleView = contentView.findViewById(androidx.core.R.id.title);
        container = contentView.findViewById(R.id.container);
        cancelButton = contentView.findViewById(R.id.btn_cancel);
        confirmButton = contentView.findViewById(R.id.btn_confirm);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    public View getContentView() {
        return contentView;
    }

    public void appendLayout(@LayoutRes int layoutID) {
        // Passing container as the root attaches the inflated views to it, so repeated calls add
        // children one after another.
        View.inflate(getContext(), layoutID, container);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setContentLayout(int layoutID) {
        contentView = View.inflate(getContext(), layoutID, null);
        // findIn keeps the previously found view when the new layout lacks that id, so a field may
        // still refer to a view from the replaced layout, and setTitleText or the click listeners
        // then act on that view.
        titleView = findIn(contentView, androidx.core.R.id.title, titleView);
        container = findIn(contentView, R.id.container, container);
        cancelButton = findIn(contentView, R.id.btn_cancel, cancelButton);
        confirmButton = findIn(contentView, R.id.btn_confirm, confirmButton);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    private <T extends View> T findIn(View root, int id, T fallback) {
        T view = root.findViewById(id);
        return view != null ? view : fallback;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, neither button does anything and the dialog stays open.
        if (v.getId() == R.id.btn_confirm) {
            if (listener != null) {
                listener.onConfirm(this);
            }
        } else if (v.getId() == R.id.btn_cancel) {
            if (listener != null) {
                listener.onCancel(ConfirmDialog.this);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    public static abstract class ActionListener {
        public abstract void onConfirm(ConfirmDialog dialog);

        /**
         * The default cancel only dismisses; an override that does not call super keeps the dialog
         * open.
         */
        public void onCancel(ConfirmDialog dialog) {
            dialog.dismiss();
        }
    }
}
