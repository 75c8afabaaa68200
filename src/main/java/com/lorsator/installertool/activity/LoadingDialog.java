/*
 * Shows a progress dialog whose content is replaced by the custom loading layout. The dialog can
 * be cancelled with back but not by touching outside it, and its window is sized to the layout.
 * The setup runs from onCreate, so it takes effect on the first show(); dismiss and show only pass
 * through to the parent.
 */
package com.lorsator.installertool.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.lorsator.installertool.R;

/**
 * 等待数据加载对话框
 */

public class LoadingDialog extends ProgressDialog {
    public LoadingDialog(Context context) {
        super(context);
    }

    /**
     * 初始化Dialog
     */
    private void initDialog(Context context) {
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // Done in onCreate rather than the constructor, so the layout is in place once the
        // dialog's window exists, which happens at first show.
        setContentView(R.layout.loading_dialog);
        // 对话框宽高随内容自适应
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initDialog(getContext());
    }

    @Override
    public void show() {
        super.show();
    }

}
