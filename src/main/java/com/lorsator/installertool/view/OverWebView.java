/*
 * WebView that keeps itself resumed and fixed at its top-left scroll position. At construction it
 * adds a 1x1 transparent EditText as a child, exposed as focusEditText. Each window visibility
 * change calls onResume through reflection and resumes timers, and scrollTo and overScrollBy are
 * overridden so neither scrolling nor overscroll moves the content.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Method;

public class OverWebView extends WebView {
    private boolean destroyOnDetach = false;
    public EditText focusEditText;

    public OverWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initHiddenInput(context);
    }

    public void initHiddenInput(Context context) {
        // Skipped in the layout editor preview, where focusEditText stays null.
        if (isInEditMode()) return;

        focusEditText = new EditText(context);
        focusEditText.setBackgroundResource(android.R.color.transparent);
        addView(focusEditText);
        // Layout params exist only after addView, so the size is set afterwards.
        focusEditText.getLayoutParams().width = 1;
        focusEditText.getLayoutParams().height = 1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (destroyOnDetach) {
            try {
                destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onStopNestedScroll(View child) {
        super.onStopNestedScroll(child);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On each touch-down, reports a scroll change with identical old and new positions
            // before the WebView handles the event.
            onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onWindowVisibilityChanged(int v) {
        super.onWindowVisibilityChanged(v);

        try {
            // Runs on every visibility change, including when the window is hidden; resumeTimers
            // then applies to all WebViews in the process, not just this one.
            Method onResume = WebView.class.getMethod("onResume");
            onResume.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        resumeTimers();
        this.destroyOnDetach = false;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
                                   int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY,
                                   boolean isTouchEvent) {
        return false;
    }

    @Override
    public void scrollTo(int x, int y) {
        // Arguments are ignored, so any programmatic scroll ends at the origin.
        super.scrollTo(0, 0);
    }
}
