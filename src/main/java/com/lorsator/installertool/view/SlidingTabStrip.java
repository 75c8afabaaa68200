/*
 * Draws a base line along the bottom of a row of tabs and a colored indicator under the selected
 * tab child. Callers feed setSelectionOffset with the current position and a 0 to 1 fraction
 * toward the next tab, and onDraw slides and blends the indicator between the two tabs. Colors
 * come from a caller-set TabColorizer or else from the built-in DefaultColor, which is filled from
 * theme color resources; setting a single indicator color drops any custom provider.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsator.installertool.R;

class SlidingTabStrip extends LinearLayout {

    private final int underlineHeight;
    private final int indicatorHeight;
    private final Paint indicatorPaint;
    private final Paint underlinePaint;
    private final DefaultColor defaultColors;

    private DataSlidingTabLayoutView.TabColorizer colorProvider;
    private int selectedPosition;
    private float positionOffset;

    SlidingTabStrip(Context context) {
        this(context, null);
    }

    SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // LinearLayout skips onDraw by default, so without this line neither line would be
        // painted.
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        defaultColors = new DefaultColor();
        // Two density-independent pixels, for example 4 px at density 2; the indicator uses the
        // same height.
        underlineHeight = (int) (2 * density);
        underlinePaint = new Paint();
        applyThemeColors();

        indicatorHeight = underlineHeight;
        indicatorPaint = new Paint();
        Paint paint = new Paint();
        int strokeWidth = 1;
        paint.setStrokeWidth((int) (strokeWidth * density));
    }
    /**
     * Weights color1 by ratio and color2 by the remainder on each channel and drops alpha; for
     * example, with ratio 0.25, a red of 0 in color1 and 200 in color2 gives 0*0.25 + 200*0.75 =
     * 150.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * positionOffset is expected in the range 0 to 1, and position must index an existing child,
     * since onDraw draws under getChildAt(position).
     */
    void setSelectionOffset(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    /**
     * Resets DefaultColor to the theme tab color and sets the base-line color; it does not clear a
     * custom provider.
     */
    public void applyThemeColors() {
        defaultColors.setColors(getContext().getColor(R.color.tabColorItem));
        defaultColors.setDefaultColors(getContext().getColor(R.color.tabColorItem));
        underlinePaint.setColor(getContext().getColor(R.color.basicLine));
    }

    void setColorProvider(DataSlidingTabLayoutView.TabColorizer provider) {
        this.colorProvider = provider;
        invalidate();
    }

    void setDefaultIndicatorColor(int color) {
        colorProvider = null;
        defaultColors.setDefaultColors(color);
        invalidate();
    }

    void setIndicatorColor(int color) {
        colorProvider = null;
        defaultColors.setColors(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();
        final float density = getResources().getDisplayMetrics().density;
        // The base line is inset by 10 dp on each side, half of the 20 dp, and fills the bottom
        // underlineHeight pixels.
        float underlinePadding = 20 * density;
        float padding = underlinePadding / 2;
        float left = padding;
        float top = height - underlineHeight;
        float right = getWidth() - padding;
        float bottom = height;
        canvas.drawRect(left, top, right, bottom, underlinePaint);

        final DataSlidingTabLayoutView.TabColorizer colorProvider = this.colorProvider != null ? this.colorProvider : defaultColors;

        if (childCount > 0) {
            View selectedView = getChildAt(selectedPosition);
            int selectedLeft = selectedView.getLeft();
            int selectedRight = selectedView.getRight();
            // Thick colored underline below the current selection
            int color = colorProvider.getIndicatorColor(selectedPosition);

            // Blending and sliding happen only while moving toward an existing next tab; on the
            // last tab, or at offset 0, the indicator sits exactly under the selected child.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = colorProvider.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextView = getChildAt(selectedPosition + 1);
                // Interpolates linearly between the two tabs' edges: with offset 0.25, a selected
                // left of 0 and a next left of 100, the indicator starts at 25.
                selectedLeft = (int) (positionOffset * nextView.getLeft() + (1.0f - positionOffset) * selectedLeft);
                selectedRight = (int) (positionOffset * nextView.getRight() + (1.0f - positionOffset) * selectedRight);

            }
            indicatorPaint.setColor(color);
            canvas.drawRect(selectedLeft, height - indicatorHeight, selectedRight, height, indicatorPaint);

        }
    }
    private static class DefaultColor implements DataSlidingTabLayoutView.TabColorizer {

        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Cycles through the array by position, so with the single color that applyThemeColors
            // sets, every tab gets that color.
            return colors[position % colors.length];
        }

        void setDefaultColors(int... colors) {
        }

        void setColors(int... colors) {
            this.colors = colors;
        }
    }
}
