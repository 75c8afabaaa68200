/*
 * Builds a form-section header in code from XML attributes: a row with the title and a marker,
 * then an optional description line. The marker is a red asterisk when svv_required is true and
 * the optional string otherwise.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lorsator.installertool.R;
import com.lorsator.installertool.util.InstallerUtils;

public class SubclauseView extends LinearLayout {
    public SubclauseView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubclauseView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The attributes are read and the TypedArray recycled before any child is built; a missing
        // title or desc comes back as null.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SubclauseView, defStyleAttr, 0);
        String title = a.getString(R.styleable.SubclauseView_svv_title);
        String desc = a.getString(R.styleable.SubclauseView_svv_desc);
        boolean required = a.getBoolean(R.styleable.SubclauseView_svv_required, false);
        a.recycle();
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.WHITE);
        // The row keeps LinearLayout's default horizontal orientation, so the title and marker sit
        // side by side.
        LinearLayout ll = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.bottomMargin = InstallerUtils.dpToPx(context, 10);
        ll.setLayoutParams(lp);
        // This is the package's own TextView, which applies the bundled font.
        TextView textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setText(title);
        ll.addView(textView);
        TextView requiredView = new TextView(context);
        LayoutParams rrp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        rrp.leftMargin = InstallerUtils.dpToPx(context, 10);
        requiredView.setLayoutParams(rrp);
        if(required) {
            requiredView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            requiredView.setText("*");
            requiredView.setTextColor(getResources().getColor(R.color.oem_red));
        }else{
            requiredView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            requiredView.setText(getResources().getString(R.string.optional));
            requiredView.setTextColor(getResources().getColor(R.color.main_text_color));
        }
        ll.addView(requiredView);
        this.addView(ll);
        // The description is added only when the attribute is present and non-empty. It reuses the
        // row's params, so it also spans the full width with a 10 dp bottom margin.
        if(!TextUtils.isEmpty(desc)) {
            TextView descView = new TextView(context);
            descView.setLayoutParams(lp);
            descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            descView.setText(desc);
            descView.setTextColor(getResources().getColor(R.color.main_text_color));
            this.addView(descView);
        }
    }
}
