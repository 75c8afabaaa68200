/*
 * Draws a strip behind a row of tab views and a colored indicator on the selected tab, sliding the
 * indicator and blending its color toward the next tab as the scroll offset grows.
 * setScrollPosition stores the selected index and fraction, and onDraw reads them to place the
 * indicator between two children's edges. Colors come either from an external colorizer or from
 * the nested DefaultTabColors, which setColors fills from skin-aware resource ids. Calling
 * setColor or setStartColor drops the colorizer so the defaults take over again. The gravity
 * string chooses, for both the strip and the indicator, between a bottom band and a full-height
 * block.
 */
package com.lorsator.installertool.ecuModel.myView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.lorsator.installertool.R;

import skin.support.content.res.SkinCompatResources;

class TabIndicatorView extends LinearLayout {
    private static final String MODE_FULL = "FULL";
    private static final String MODE_BOTTOM = "BOTTOM";

    private final int bottomThickness;
    private final int thickness;
    private final Paint indicatorPaint;
    private final Paint fillPaint;
    private final DefaultTabColors defaultColors;

    private MySkinTabLayout.TabColorizer colorProvider;
    private int selectedPosition;
    private float positionOffset;
    /**
     * Any value other than FULL is drawn the same way as BOTTOM.
     */
    private String indicatorGravity = MODE_BOTTOM;

    TabIndicatorView(Context context) {
        this(context, null);
    }

    TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);

        final float density = getResources().getDisplayMetrics().density;
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorForeground, outValue, true);
        defaultColors = new DefaultTabColors();

        // Two density-independent pixels, e.g. 4 px at density 2.0; the truncating cast turns
        // density 2.625 × 2 = 5.25 into 5.
        thickness = (int) (2 * density);
        fillPaint = new Paint();
        // defaultColors and fillPaint must already exist here because setColors writes into both;
        // the colors field already holds its default ids, since field initializers run before this
        // constructor body.
        setColors(colors);
        bottomThickness = thickness;
        indicatorPaint = new Paint();
        Paint lineTestPaint = new Paint();
        lineTestPaint.setStrokeWidth((int) (density * 1));
    }

    /**
     * Weights color1 by ratio and color2 by the remainder on each channel: ratio 0.25 with reds
     * 200 and 0 gives 50. Alpha is dropped, because Color.rgb returns an opaque color.
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRatio);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRatio);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRatio);
        return Color.rgb((int) r, (int) g, (int) b);
    }

    /**
     * positionOffset is the fraction, from 0 toward 1, of the way from tab position to the next
     * tab; invalidate makes onDraw use the new values.
     */
    void setScrollPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.positionOffset = positionOffset;
        invalidate();
    }

    //设置指示器颜色
    private int colors[] = new int[]{
            R.color.colorPrimaryDark,
            R.color.colorPrimaryDark,
            R.color.alpha70White
    };

    /**
     * Expects at least three resource ids: indicator color, start color, fill color. Each is
     * resolved through SkinCompatResources.getColor against the current context, and a shorter
     * array throws.
     */
    public void setColors(int[] colors) {

        defaultColors.setColors(
                SkinCompatResources.getColor(
                        getContext(),
                        colors[0]
                )
        );
        defaultColors.setStartColors(
                SkinCompatResources.getColor(
                        getContext(),
                        colors[1]
                )
        );
        fillPaint.setColor(
                SkinCompatResources.getColor(
                        getContext(),
                        colors[2]
                )
        );
    }

    void setColorProvider(MySkinTabLayout.TabColorizer colorProvider) {
        this.colorProvider = colorProvider;
        invalidate();
    }

    void setStartColor(int startcolor) {
        colorProvider = null;
        defaultColors.setStartColors(startcolor);
        invalidate();
    }

    void setColor(int color) {
        colorProvider = null;
        defaultColors.setColors(color);
        invalidate();
    }

    /**
     * A null gravity keeps the current mode; the array goes straight to setColors, so it needs at
     * least three ids.
     */
    public void setIndicatorStyle(int[] colors, String indicatorGravity) {
        this.colors = new int[3];
        this.colors = colors;
        if (indicatorGravity != null) {
            this.indicatorGravity = indicatorGravity;
        }
        setColors(colors);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        final int height = getHeight();
        final int childCount = getChildCount();

        float top = 0f;
        // BOTTOM and any unknown string give a band thickness pixels tall at the bottom, e.g.
        // height 48 and thickness 4 give top 44; FULL covers the whole height.
        if (MODE_BOTTOM.equals(indicatorGravity)) {
            top = height - thickness;
        } else if (MODE_FULL.equals(indicatorGravity)) {
            top = 0f;
        } else {
            top = height - thickness;
        }

        // The fill is painted before the indicator so the indicator lands on top of it.
        canvas.drawRect(0f, top, getWidth() - 0f, height, fillPaint);
        final MySkinTabLayout.TabColorizer tabColorizer = colorProvider != null ? colorProvider : defaultColors;
        // Thick colored underline below the current selection
        if (childCount > 0) {
            // A stale position after tabs are removed is clamped to the last child.
            if (selectedPosition >= childCount) {
                selectedPosition = childCount - 1;
            }
            View selectedTitle = getChildAt(selectedPosition);

            int left = selectedTitle.getLeft();
            int right = selectedTitle.getRight();

            int color = tabColorizer.getIndicatorColor(selectedPosition);
            // Blends and slides only while partway toward a tab that exists; at the last tab the
            // offset is ignored.
            if (positionOffset > 0f && selectedPosition < (getChildCount() - 1)) {
                int nextColor = tabColorizer.getIndicatorColor(selectedPosition + 1);
                if (color != nextColor) {
                    // nextColor gets weight positionOffset, so the color approaches the next tab's
                    // color as the offset nears 1.
                    color = blendColors(nextColor, color, positionOffset);
                }

                // Draw the selection partway between the tabs
                View nextTitle = getChildAt(selectedPosition + 1);
                // Linear interpolation of both edges: offset 0.5, left 0 and next left 100 give
                // 50.
                left = (int) (positionOffset * nextTitle.getLeft() +
                        (1.0f - positionOffset) * left);
                right = (int) (positionOffset * nextTitle.getRight() +
                        (1.0f - positionOffset) * right);
            }

            indicatorPaint.setColor(color);

            // Uses the same band choice as the fill strip, with bottomThickness as the band
            // height.
            if (MODE_BOTTOM.equals(indicatorGravity)) {
                canvas.drawRect(left, height - bottomThickness, right,
                        height, indicatorPaint);
            } else if (MODE_FULL.equals(indicatorGravity)) {
                canvas.drawRect(left, 0f, right,
                        height, indicatorPaint);
            } else {
                canvas.drawRect(left, height - bottomThickness, right,
                        height, indicatorPaint);
            }


        }

    }

    private static class DefaultTabColors implements MySkinTabLayout.TabColorizer {
        private int[] colors;

        @Override
        public final int getIndicatorColor(int position) {
            // Colors repeat by position: with two colors, tab 3 gets colors[1], and a single color
            // paints every tab the same; an empty array makes the modulo divide by zero.
            return colors[position % colors.length];
        }

        // Start colors are accepted but not used
        void setStartColors(int... startcolors) {

        }

        void setColors(int... colors) {
            // Stores the varargs array as given; the constructor fills it through setColors before
            // any draw.
            this.colors = colors;
        }
    }

}
