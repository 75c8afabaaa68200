/*
 * Shows a menu dialog with a title, subtitle, message, hint and three option rows, and reports
 * taps on the rows or the continue button through MenuItemListener. Every view is looked up in the
 * constructor and attached in onCreate. The text and hint setters post each change to a Handler
 * bound to the thread that built the dialog rather than touching the views directly, so each
 * update lands on a later turn of that thread's message loop.
 */
package com.lorsator.installertool.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lorsator.installertool.R;

public class MenuDialog extends Dialog implements View.OnClickListener {
    private TextView titleView;
    private TextView subtitleView;
    private TextView messageView;
    private View hintView;
    private RelativeLayout rootLayout;
    private View firstOption;
    private View secondOption;
    private View thirdOption;
    private View contentView;
    private Button confirmButton;
    /**
     * Created with no Looper argument, so it binds to the constructing thread's looper; building
     * the dialog on a thread that has no looper throws.
     */
    private Handler handler = new Handler();
    private MenuItemListener listener;
    /**
     * Fields map to layout ids as they stand: for example, firstOption is ll_item2 and thirdOption
     * is ll_item1, so the listener receives the layout id, not the field's position.
     */
    public MenuDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        contentView = View.inflate(context, R.layout.setting_menu_dialog, null);
        rootLayout = contentView.findViewById(R.id.rl_root);
        confirmButton = contentView.findViewById(R.id.dialog_btn_continue);
        titleView = contentView.findViewById(R.id.tv_title);
        firstOption = contentView.findViewById(R.id.ll_item2);
        messageView = contentView.findViewById(R.id.tv_content);
        thirdOption = contentView.findViewById(R.id.ll_item1);
        hintView = contentView.findViewById(R.id.tv_hint);
        subtitleView = contentView.findViewById(R.id.ll_item4);
        secondOption = contentView.findViewById(R.id.ll_item3);

        rootLayout.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        thirdOption.setOnClickListener(this);
        secondOption.setOnClickListener(this);
        firstOption.setOnClickListener(this);
        rootLayout.setOnClickListener(this);

    }
    public void setOnOptionClickListener(MenuItemListener listener) {
        this.listener = listener;
    }
    public void setTitleText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                titleView.setText(text);
            }
        });
    }
    public void setSubtitleText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                subtitleView.setText(text);
            }
        });
    }
    public void setMessageText(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                messageView.setText(text);
            }
        });
    }
    /**
     * Takes a View visibility constant such as View.GONE or View.VISIBLE.
     */
    public void setHintVisibility(final int visibility) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                hintView.setVisibility(visibility);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_btn_continue:
                this.dismiss();
                // falls through: the continue button is also reported to the listener
            case R.id.ll_item2:
            case R.id.ll_item1:
            case R.id.ll_item3:
                if (listener != null) {
                    listener.onOptionClick(v.getId());
                }
                break;
            case R.id.rl_root:
                this.dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
    }

    public interface MenuItemListener {
        void onOptionClick(int id);
    }
}
