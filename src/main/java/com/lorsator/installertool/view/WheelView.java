/*
 * Wheel view from the picker library that, when constructed, applies the app's centre text colour
 * and divider colour from resources.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.util.AttributeSet;

import com.lorsator.installertool.R;

public class WheelView extends com.contrarywind.view.WheelView {
    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColorCenter(getResources().getColor(R.color.wheel_text_center, null));
        setDividerColor(getResources().getColor(R.color.wheel_divider, null));
    }
}
