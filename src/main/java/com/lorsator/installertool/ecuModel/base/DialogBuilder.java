/*
 * Stores settings in fields and builds a new Dialog from them on each create call. The dialog is a
 * white vertical panel with title, message, content, custom view and item list, each only if set,
 * and a button bar last. Buttons are added as the positive one, then the extra buttons in the
 * order they were added, then the neutral one, then the negative one. The bottom and connect
 * styles stack buttons vertically; any other style puts them in one row and then reverses it.
 * Several setters are aliases of one another and write the same fields.
 */
package com.lorsator.installertool.ecuModel.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Builder of the app's plain dialogs: title, message, content text, an optional custom view or item list and up to
 * a few buttons. Styles: default (centred card), "BOTTOM" (item list at the bottom of the screen) and "CONNECTECU"
 * (message with a main button and a cancel button). Setters are called one by one; create()/build() make the
 * dialog. Every button and item first runs its listener (if any) and then closes the dialog.
 */
public class DialogBuilder {

    public static final String STYLE_BOTTOM = "BOTTOM";
    public static final String STYLE_CONNECT_ECU = "CONNECTECU";

    private final Context context;
    private final String style;

    private String title;
    private Integer titleColorRes;
    private boolean titleBold;
    private String message;
    private Integer messageColorRes;
    private boolean messageBold;
    private String content;
    private Integer contentColorRes;
    private boolean contentBold;
    private int contentTextSize;
    /**
     * Starts true. Both back-press cancelling and outside-tap cancelling follow this one flag, set
     * in create.
     */
    private boolean cancelable = true;
    private View customView;
    private String[] items;
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Parallel to buttonListeners: text i belongs to listener i. setButton adds to both lists so
     * they stay the same length.
     */
    private final List<String> buttonTexts = new ArrayList<>();
    private final List<View.OnClickListener> buttonListeners = new ArrayList<>();
    private String positiveText;
    private View.OnClickListener positiveListener;
    private String negativeText;
    private View.OnClickListener negativeListener;
    /**
     * Either negative setter sets this flag. It makes a cancel button appear even when no text was
     * given.
     */
    private boolean hasNegative;
    private String neutralText;
    private View.OnClickListener neutralListener;

    public DialogBuilder(Context context) {
        this(context, "");
    }

    public DialogBuilder(Context context, String style) {
        this.context = context;
        // A null style is stored as "", so the style comparisons in create treat it like any
        // unknown text and use the default layout.
        this.style = style == null ? "" : style;
    }

    public void setTitle(int titleRes) {
        this.title = context.getString(titleRes);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleRes(int titleRes) {
        setTitle(titleRes);
    }

    public void setTitleColor(int colorRes, boolean bold) {
        this.titleColorRes = colorRes;
        this.titleBold = bold;
    }

    /** Title colour (the dialogs that use it have a title only). */
    public void setStyle(int colorRes, boolean bold) {
        setTitleColor(colorRes, bold);
    }

    /** Title colour (the dialogs that use it have a title only). */
    public void setTextStyle(int colorRes, boolean bold) {
        setTitleColor(colorRes, bold);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** Message colour. */
    public void setMessage(int colorRes, boolean bold) {
        // This shares its name with setMessage(String) but sets only the colour and weight.
        // setMessage(R.color.x, true) leaves the message text as it was.
        setMessageColor(colorRes, bold);
    }

    public void setMessageRes(int messageRes) {
        this.message = context.getString(messageRes);
    }

    public void setMessageText(String message) {
        this.message = message;
    }

    public void setMessageColor(int colorRes, boolean bold) {
        this.messageColorRes = colorRes;
        this.messageBold = bold;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContentColor(int colorRes, boolean bold) {
        this.contentColorRes = colorRes;
        this.contentBold = bold;
    }

    /** Content text size in sp. */
    public void setContentTextSize(int sizeSp) {
        // Zero or below, the default, makes create use 15 sp instead.
        this.contentTextSize = sizeSp;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setView(View view) {
        this.customView = view;
    }

    public void setItems(String[] items, AdapterView.OnItemClickListener listener) {
        this.items = items;
        this.itemClickListener = listener;
    }

    public void setPositiveButton(String text, View.OnClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
    }

    public void setNegativeButton(String text, View.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        this.hasNegative = true;
    }

    /** Listener of the cancel button (its text stays the default "Cancel"). */
    public void setNegativeListener(View.OnClickListener listener) {
        this.negativeListener = listener;
        this.hasNegative = true;
    }

    /** Same as {@link #setNegativeListener}: runs when the dialog is left with its cancel button. */
    public void setOnCancelListener(View.OnClickListener listener) {
        setNegativeListener(listener);
    }

    public void setNeutralButton(String text, View.OnClickListener listener) {
        this.neutralText = text;
        this.neutralListener = listener;
    }

    public void setSecondaryButton(String text, View.OnClickListener listener) {
        // Secondary buttons go into the same list as setButton, so their place among the extra
        // buttons follows call order.
        setButton(text, listener);
    }

    /** Adds a button. */
    public void setButton(String text, View.OnClickListener listener) {
        buttonTexts.add(text);
        buttonListeners.add(listener);
    }

    public Dialog build() {
        return create();
    }

    public Dialog create() {
        // Each call makes a fresh Dialog, so one builder can produce several dialogs. A set custom
        // view is moved into the newest one.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(cancelable);
        // An outside tap follows the same flag as the back key: a non-cancelable dialog closes
        // only through its buttons or items.
        dialog.setCanceledOnTouchOutside(cancelable);

        int pad = dp(16);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, dp(8));
        root.setBackgroundColor(Color.WHITE);

        if (title != null) {
            // The title is bold when asked, or when no colour was set at all, so a plain title is
            // bold black.
            TextView titleView = text(title, 18, titleColorRes, titleBold || titleColorRes == null);
            titleView.setGravity(Gravity.CENTER);
            root.addView(titleView);
        }
        if (message != null) {
            TextView messageView = text(message, 16, messageColorRes, messageBold);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, dp(8), 0, dp(8));
            root.addView(messageView);
        }
        if (content != null) {
            TextView contentView = text(content, contentTextSize > 0 ? contentTextSize : 15, contentColorRes,
                    contentBold);
            contentView.setPadding(0, dp(8), 0, dp(8));
            root.addView(contentView);
        }
        if (customView != null) {
            // A view can have only one parent. Detaching it from an earlier one, such as a dialog
            // built before from this builder, lets addView succeed.
            if (customView.getParent() instanceof ViewGroup) {
                ((ViewGroup) customView.getParent()).removeView(customView);
            }
            root.addView(customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (items != null) {
            ListView listView = new ListView(context);
            listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
            // Runs the item listener first, then dismisses the dialog. The listener gets the
            // position in the items array.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(parent, view, position, id);
                    }
                    dialog.dismiss();
                }
            });
            root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        LinearLayout buttons = new LinearLayout(context);
        // Any other style text, including "", gives the horizontal row.
        boolean vertical = STYLE_BOTTOM.equals(style) || STYLE_CONNECT_ECU.equals(style);
        buttons.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        if (positiveText != null) {
            addButton(dialog, buttons, positiveText, positiveListener, vertical);
        }
        for (int i = 0; i < buttonTexts.size(); i++) {
            addButton(dialog, buttons, buttonTexts.get(i), buttonListeners.get(i), vertical);
        }
        if (neutralText != null) {
            addButton(dialog, buttons, neutralText, neutralListener, vertical);
        }
        // The connect style always gets a cancel button. With no text set, its label is the
        // platform cancel string. With no listener, it only dismisses.
        if (hasNegative || STYLE_CONNECT_ECU.equals(style)) {
            String text = negativeText != null ? negativeText : context.getString(android.R.string.cancel);
            addButton(dialog, buttons, text, negativeListener, vertical);
        }
        // The row is built as positive, extras, neutral, negative and shown reversed. With OK, A,
        // B and Cancel, the row reads Cancel, B, A, OK.
        if (!vertical) {
            // Horizontal row: the negative button is placed first, as usual on Android.
            reverse(buttons);
        }
        root.addView(buttons, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            // The transparent window background leaves only the white panel visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // The default width is 85 % of the screen, so 1080 px gives 918 px. The bottom style
            // replaces this with full width and moves the window to the screen's bottom edge.
            lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
            if (STYLE_BOTTOM.equals(style)) {
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                window.setGravity(Gravity.BOTTOM);
            }
            window.setAttributes(lp);
        }
        return dialog;
    }

    private void addButton(final Dialog dialog, LinearLayout parent, String text, final View.OnClickListener listener,
                           boolean vertical) {
        Button button = new Button(context);
        button.setText(text);
        button.setAllCaps(false);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // Dismiss follows every click, so a listener cannot keep the dialog open. If the
                // listener throws, the dismiss is not reached.
                dialog.dismiss();
            }
        });
        // Vertical buttons fill the width. In a row, zero width with weight 1 splits the space
        // equally, so three buttons take a third each.
        LinearLayout.LayoutParams lp = vertical
                ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        parent.addView(button, lp);
    }

    private static void reverse(LinearLayout layout) {
        List<View> children = new ArrayList<>();
        // Children are collected last to first before removeAllViews. Re-adding them in that order
        // reverses the row.
        for (int i = layout.getChildCount() - 1; i >= 0; i--) {
            children.add(layout.getChildAt(i));
        }
        layout.removeAllViews();
        for (View child : children) {
            layout.addView(child);
        }
    }

    private TextView text(String value, int sizeSp, Integer colorRes, boolean bold) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        // colorRes is a colour resource id resolved through ContextCompat. Without one, the text
        // is black.
        view.setTextColor(colorRes != null ? ContextCompat.getColor(context, colorRes) : Color.BLACK);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        return view;
    }

    private int dp(int value) {
        // Rounds to the nearest pixel: dp(16) is 48 px at density 3 and 24 px at density 1.5.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
