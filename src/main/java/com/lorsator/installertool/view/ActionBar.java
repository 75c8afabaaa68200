package com.lorsator.installertool.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorsator.installertool.R;
import com.lorsator.installertool.listeners.EmptyListener;
import com.lorsator.installertool.util.InstallerUtils;

/**
 * Title bar of the cloud-side screens: a back button on the left, the title in the middle and, on
 * the right, a plain text (setRightText) followed by a button (setRightButton).
 * The back button calls EmptyListener.onShow(), or finishes the screen when no listener is set;
 * the right button calls EmptyListener.onDismiss() and the listener given to setShowRightListener.
 */
public class ActionBar extends RelativeLayout {
    private final TextView leftView;
    private final TextView titleView;
    private final TextView rightTextView;
    private final TextView rightButton;
    private final int defaultRightColor;
    private EmptyListener actionBarListener;
    private View.OnClickListener rightListener;

    public ActionBar(Context context) {
        this(context, null);
    }

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A background set in the layout XML wins over the primary colour.
        if (getBackground() == null) {
            setBackgroundColor(context.getColor(R.color.colorPrimary));
        }
        // 12dp of side padding, shared by the back button and both right labels.
        int padding = InstallerUtils.dpToPx(context, 12f);
        int white = context.getColor(R.color.white);

        leftView = new TextView(context);
        // The back arrow is the text glyph U+2039, so it takes the white text colour and the text
        // size.
        leftView.setText("\u2039");
        leftView.setTextColor(white);
        leftView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        leftView.setGravity(Gravity.CENTER);
        leftView.setPadding(padding, 0, padding, 0);
        LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        leftParams.addRule(ALIGN_PARENT_START);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftView, leftParams);

        // Centred on the whole bar, whatever the widths of the side views.
        titleView = addLabel(context, white, 18, 0, CENTER_IN_PARENT);
        rightTextView = addLabel(context, white, 14, padding, CENTER_VERTICAL);
        rightTextView.setVisibility(GONE);
        rightButton = addLabel(context, white, 14, padding, ALIGN_PARENT_END, CENTER_VERTICAL);
        rightButton.setVisibility(GONE);
        // the right text sits before the right button, at the end while the button is gone
        rightButton.setId(generateViewId());
        ((LayoutParams) rightTextView.getLayoutParams()).addRule(START_OF, rightButton.getId());
        ((LayoutParams) rightTextView.getLayoutParams()).alignWithParent = true;
        // Kept so setRightButtonStyle can fall back to white when given colour 0.
        defaultRightColor = white;

        // the main shell's bar starts without the back button (attribute ab_showLeft, default true)
        android.content.res.TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.ActionBar);
        setShowLeftFlag(attributes.getBoolean(R.styleable.ActionBar_ab_showLeft, true));
        attributes.recycle();

        leftView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A set listener replaces the default finish entirely; it has to finish the screen
                // itself if that is wanted.
                if (actionBarListener != null) {
                    actionBarListener.onShow();
                } else {
                    finishActivity();
                }
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners run, the view listener first.
                if (rightListener != null) {
                    rightListener.onClick(v);
                }
                if (actionBarListener != null) {
                    actionBarListener.onDismiss();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setActionBarListener(EmptyListener listener) {
        this.actionBarListener = listener;
    }

    /** Finishes the activity that holds this bar. */
    public void finishActivity() {
        Context context = getContext();
        // Unwraps context wrappers until an Activity is found; if there is none, nothing happens.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public void setShowLeftFlag(boolean show) {
        // INVISIBLE keeps the view's space, and it takes no taps while hidden.
        leftView.setVisibility(show ? VISIBLE : INVISIBLE);
    }

    public void setRightText(boolean visible, String text) {
        rightTextView.setText(text);
        rightTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightButton(boolean visible, String text) {
        rightButton.setText(text);
        // With the button GONE, the right text moves to the bar's end through alignWithParent.
        rightButton.setVisibility(visible ? VISIBLE : GONE);
    }

    /** A null background or a 0 colour keeps the default look. */
    public void setRightButtonStyle(Drawable background, int textColor) {
        // A null background removes any drawable set before.
        rightButton.setBackground(background);
        rightButton.setTextColor(textColor != 0 ? textColor : defaultRightColor);
    }

    public void setShowRightListener(View.OnClickListener listener) {
        this.rightListener = listener;
    }

    /** A one-line centred text of the bar, placed by the given layout rules. */
    private TextView addLabel(Context context, int color, int sizeSp, int padding, int... rules) {
        TextView label = new TextView(context);
        label.setTextColor(color);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        label.setSingleLine(true);
        label.setGravity(Gravity.CENTER);
        label.setPadding(padding, 0, padding, 0);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        // addRule(int) sets each rule to true, so only parent-relative rules fit here; anchored
        // rules such as START_OF are added afterwards.
        for (int rule : rules) {
            params.addRule(rule);
        }
        addView(label, params);
        return label;
    }
}
