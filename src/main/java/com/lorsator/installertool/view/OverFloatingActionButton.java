/*
 * FloatingActionButton subclass that only passes on the two-argument constructor used when
 * inflating from XML and adds no behavior of its own.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class OverFloatingActionButton extends FloatingActionButton {
    public OverFloatingActionButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
