/*
 * Text view that applies a font bundled in the app's assets; if loading throws, the exception is
 * swallowed and the default typeface stays.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class TextView extends AppCompatTextView{
    public TextView(Context context) {
        this(context, null);
    }

    public TextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        try {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "font/alibaba_puhuiti_regular.otf");
            if (typeface != null) {
                setTypeface(typeface);
            }
        }catch (Exception e){

        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
