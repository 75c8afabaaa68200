/*
 * Draws a horizontally scrolling row of text tabs and tracks which one is selected. setTabData
 * replaces the titles and, when given non-zero ids, the text colour resources, then builds one
 * holder per title; all holders share one click handler. A click finds the holder's index among
 * tabStrip's children and stores it as selectedPosition. It then moves the indicator, scrolls,
 * recolours the text and notifies the OnTabClickListener. The colour setters pass their values
 * straight to TabIndicatorView, and applySkin re-resolves the text colours and reapplies
 * indicatorColors.
 */
package com.lorsator.installertool.ecuModel.myView;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorsator.installertool.util.InstallerUtils;

import java.util.ArrayList;
import java.util.List;

import skin.support.widget.SkinCompatSupportable;

/**
 * Horizontally scrolling tab bar whose tabs are TextViews wrapped in equal-width holders inside
 * tabStrip; text and indicator colours are re-resolved from skin resources in applySkin(), so a skin
 * change recolours the tabs.
 */
public class MySkinTabLayout extends HorizontalScrollView implements SkinCompatSupportable {
    /*底色*/
    private int[] indicatorColors = {2131099752, 2131099752, 2131099749};
    /*顶部tab的内容*/
    private List<String> titles = new ArrayList<>();
    /*当前选中*/
    private int selectedPosition = 0;
    /*选中字體顏色*/
    private int selectedTextColorRes=2131099734,unselectedTextColorRes=2131099748;
    /**
     * Resolved colour values. They stay 0 until applySkin() runs, which happens once per added tab, so
     * highlightTab before any tab exists would use no real colour.
     */
    private int selectedTextColor,unselectedTextColor;
    /* tab图标布局文件以及文字id*/
    private int tabItemLayoutId, tabTextViewId;
    /**
     * Parallel to tabStrip's children: index i here is the TextView inside holder i. setTabData
     * clears both tabStrip and this list, so the indices keep matching.
     */
    private List<TextView> tabViews = new ArrayList<>();
    /*底色条*/
    private final TabIndicatorView tabStrip;
    /**
     * Notified only after selectedPosition, scroll and text colours are updated; when it is null a
     * click still selects the tab.
     */
    private OnTabClickListener tabClickListener;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Pixel distance of 18 dp that scrollToTab subtracts from a tab's left edge; on a display with
     * density 3 it is 54 px.
     */
    private int scrollOffset;

    public interface OnTabClickListener {
        void onTabClick(int position, View tabView);
    }

    public MySkinTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MySkinTabLayout(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
        setHorizontalScrollBarEnabled(false);
        // Fill-viewport stretches tabStrip to at least this view's width, so a short row of tabs
        // still spans the whole bar.
        setFillViewport(true);
        scrollOffset = (int) (getResources().getDisplayMetrics().density * 18);
        tabStrip = new TabIndicatorView(context);
        tabStrip.setGravity(Gravity.CENTER);
        // tabStrip is the one child a HorizontalScrollView allows; every tab holder is added
        // inside it.
        addView(tabStrip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Assumes position indexes tabViews; an index at or past its size throws
     * IndexOutOfBoundsException. All tabs are reset first, so only this one shows the selected
     * colour.
     */
    private void highlightTab(int position) {
        resetTabColors();
        tabViews.get(position).setTextColor(this.selectedTextColor);
    }

    /**
     * Each holder's width is widthOfScreen divided by the title count, truncated, so 1080 px over
     * 7 titles gives 154 px per tab. The text is centred in the holder, and the holder, not the
     * text, gets the click listener.
     */
    private void addTab(View.OnClickListener handler, int sn, float widthOfScreen) {// 用onClick 來監聽 tab
        Context context = getContext();
        TextView tabTextView = null;
        if (tabItemLayoutId != 0) {// 檢查是否已有布局
            // Falls back to a plain TextView below when no item layout is set or tabTextViewId is
            // not found in the inflated layout.
            tabTextView = (TextView) LayoutInflater.from(context).inflate(tabItemLayoutId, tabStrip, false).findViewById(tabTextViewId);
        }
        if (tabTextView == null) {
            tabTextView = new TextView(context);
        }

        tabTextView.setText(titles.get(sn));
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(2131165339));

        tabTextView.setPadding(0, InstallerUtils.dpToPx(context, 20), 0, InstallerUtils.dpToPx(context, 12));
        tabViews.add(tabTextView);
        LinearLayout tabHolder = new LinearLayout(context);
        LinearLayout.LayoutParams lp_match = new LinearLayout.LayoutParams((int) (widthOfScreen / titles.size()), LayoutParams.WRAP_CONTENT);
        tabHolder.setLayoutParams(lp_match);
        tabHolder.setGravity(Gravity.CENTER);
        tabHolder.addView(tabTextView);
        tabHolder.setOnClickListener(handler);
        this.tabStrip.addView(tabHolder);
        // Recolours every tab added so far, so building N tabs runs applySkin N times; the tab at
        // selectedPosition gets the selected colour once it exists.
        applySkin();
    }

    /**
     * One TabClickHandler serves all tabs, because it finds the clicked index by searching
     * tabStrip rather than storing it.
     */
    private void populateTabs(float widthOfScreen) {
        TabClickHandler tabClickListener = new TabClickHandler();
        if (titles != null)
            for (int ii = 0; ii < titles.size(); ii++) {
                addTab(tabClickListener, ii, widthOfScreen);
            }
    }

    private void resetTabColors() {
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setTextColor(this.unselectedTextColor);
        }
    }

    //根據選擇tab，大概移動螢幕的長度。
    private void scrollToTab(int tabIndex, int positionOffSet) {
        // The target is the child's left edge plus positionOffSet, less scrollOffset except for
        // tab 0 at offset 0. At density 3 with tab 2 at left 540 it scrolls to 486, while tab 0
        // scrolls to its own edge; an empty strip or an out-of-range index does nothing.
        final int tabStripChildCount = tabStrip.getChildCount();
        if (tabStripChildCount == 0 || tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = tabStrip.getChildAt(tabIndex);
        if (selectedChild != null) {
            int targetScrollX = selectedChild.getLeft() + positionOffSet;
            if (tabIndex > 0 || positionOffSet > 0) {
                targetScrollX -= scrollOffset;
            }
            scrollTo(targetScrollX, 0);
        }
    }

    public int getCurrentTabItem() {
        return this.selectedPosition;
    }

    /**
     * 塞tab的標題 數據
     */
    public void setTabData(List<String> tab_data, float widthOfScreen, int selectedTextColorRes, int unselectedTextColorRes) {
        // Clearing both the holders and tabViews before rebuilding keeps tabViews index-aligned
        // with tabStrip. selectedPosition is not reset and carries over to the new tabs.
        this.tabStrip.removeAllViews();
        this.tabViews.clear();
        if (tab_data != null) {
            this.titles = tab_data;
            // A colour id of 0 keeps the previous resource, so titles can change without restating
            // colours. A null list leaves the bar empty and keeps the old titles.
            if (selectedTextColorRes != 0) {
                this.selectedTextColorRes = selectedTextColorRes;
            }
            if (unselectedTextColorRes != 0) {
                this.unselectedTextColorRes = unselectedTextColorRes;
            }
            populateTabs(widthOfScreen);
        }
    }

    /**
     * 塞tab 的左右顏色
     */
    public void setIndicatorStyle(int[] setColors, String sty) {
        indicatorColors = new int[3];
        indicatorColors = setColors;
        // indicatorColors now refers to the caller's array, and applySkin passes it to tabStrip
        // again on every skin change.
        tabStrip.setIndicatorStyle(setColors, sty);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restores the scroll position of the selected tab on reattach; scrollToTab ignores the
        // call if no tabs are built yet.
        if (selectedPosition >= 0) {
            scrollToTab(selectedPosition, 0);
        }
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        tabStrip.setColorProvider(tabColorizer);
    }

    public void setDividerColors(int color) {
        tabStrip.setStartColor(color);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }


    public void setSelectedIndicatorColors(int color) {
        tabStrip.setColor(color);
    }

    public void setTabOnClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    @Override
    public void applySkin() {
            // Ids are resolved through SkinCompatResources so the active skin's colour is used;
            // only the tab at selectedPosition gets the selected colour.
            unselectedTextColor=skin.support.content.res.SkinCompatResources.getColor(getContext(),unselectedTextColorRes);
            selectedTextColor=skin.support.content.res.SkinCompatResources.getColor(getContext(),selectedTextColorRes);
            for (int i = 0; i < tabViews.size(); i++) {
                tabViews.get(i).setTextColor(i == selectedPosition ?selectedTextColor :unselectedTextColor);
            }
            tabStrip.postInvalidate();
            tabStrip.setColors(this.indicatorColors);
    }

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    public class TabClickHandler implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The identity check works because the listener was set on each holder, so v is the
            // holder itself.
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    selectedPosition = i;
                    // Order matters: selectedPosition is set first so an applySkin() call during the update
                    // already colours the right tab.
                    tabStrip.setScrollPosition(i, 0);
                    scrollToTab(i, 0);
                    highlightTab(i);
                    if (tabClickListener != null) {
                        // The listener receives the holder view, not its TextView.
                        tabClickListener.onTabClick(i, v);
                    }
                    return;
                }
            }
        }
    }
}
