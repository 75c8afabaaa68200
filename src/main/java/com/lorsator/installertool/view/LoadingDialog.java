/*
 * Shows a dialog whose content is the fixed loading layout, with no text or callbacks to set.
 */
package com.lorsator.installertool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;

public class LoadingDialog extends Dialog {
    private View contentView;
    public LoadingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    /**
     * Inflated in the constructor and attached only in onCreate, so the view exists before the
     * dialog is first shown.
     */
    private void initView(Context context) {
        contentView = View.inflate(getContext(), R.layout.setting_loading_dialog, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }


}
