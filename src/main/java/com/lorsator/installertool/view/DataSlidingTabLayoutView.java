/*
 * Shows a horizontally scrolling row of tabs for a ViewPager, one per adapter page and titled from
 * getPageTitle, each wrapped in a LinearLayout a quarter of the given width less 24 dp. Tapping a
 * wrapper selects its page, and page scrolling moves the strip's selection offset and scrolls the
 * row so the current tab sits near the left edge. Each page selection goes to the handler passed
 * to setViewPager as message 7, and is also forwarded to any listener from
 * setOnPageChangeListener. Call setViewPager after the pager has its adapter, since the tabs are
 * built from it then.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lorsator.installertool.R;
import com.lorsator.installertool.util.InstallerUtils;

public class DataSlidingTabLayoutView extends HorizontalScrollView {
    /**
     * Implementations are handed to the tab strip as its color provider through
     * setCustomTabColorizer.
     */
    public interface TabColorizer {
        int getIndicatorColor(int i);
    }

    /**
     * 18 dp in pixels left visible before the selected tab when scrolling, except at the very
     * start.
     */
    private int scrollOffset;
    private final SlidingTabStrip tabStrip;
    private int tabTitleId;
    private int tabLayoutId;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;

    public DataSlidingTabLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DataSlidingTabLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        this.scrollOffset = (int) (18.0f * getResources().getDisplayMetrics().density);
        this.tabStrip = new SlidingTabStrip(context);
        this.tabStrip.setGravity(Gravity.CENTER);
        // -2 is WRAP_CONTENT for both dimensions; fillViewport stretches the strip to the viewport
        // width when it is narrower.
        addView(this.tabStrip, -2, -2);
    }

    /**
     * Uses the tab layout when tabLayoutId is set, otherwise a default TextView that gets a fixed
     * id for the first four positions and none after. Only the title view goes into the wrapper,
     * which carries the click listener so TabClickListener can match it among the strip's
     * children.
     */
    private void addTab(PagerAdapter adapter, OnClickListener listener, int index, float width) {
        View tabView;
        Context context = getContext();
        TextView tabTitleView = null;
        if (this.tabLayoutId != 0) {
            tabView = LayoutInflater.from(context).inflate(this.tabLayoutId, this.tabStrip, false);
            tabTitleView = tabView.findViewById(this.tabTitleId);
        } else {
            tabView = null;
        }

        if (tabView == null) {
            tabView = createDefaultTabView(context);
            switch (index) {
                case 0:
                    tabView.setId(R.id.stat_day);
                    break;
                case 1:
                    tabView.setId(R.id.stat_month);
                    break;
                case 2:
                    tabView.setId(R.id.stat_total);
                    break;
                case 3:
                    tabView.setId(R.id.stat_double);
                    break;
            }
        }

        if (tabTitleView == null && (tabView instanceof TextView)) {
            tabTitleView = (TextView) tabView;
        }

        if (tabTitleView != null) {
            tabTitleView.setText(adapter.getPageTitle(index));
        }

        LinearLayout linearLayout = new LinearLayout(context);
        // Example: width 1080 at density 3 gives (1080 - 72) / 4 = 252 px per tab, so four tabs
        // fill the width less 24 dp.
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams((int) ((width - 24 *
                getResources().getDisplayMetrics().density) / 4), -2));
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.addView(tabTitleView);
        linearLayout.setOnClickListener(listener);
        this.tabStrip.addView(linearLayout);
    }

    private void populateTabs(float width) {
        PagerAdapter adapter = this.viewPager.getAdapter();
        // A single listener serves all tabs, since it finds the index from the clicked view.
        OnClickListener listener = new TabClickListener();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                addTab(adapter, listener, i, width);
            }
        }
    }

    /**
     * Scrolls so the tab's left edge plus positionOffset sits scrollOffset from the left, except
     * for the first tab at rest, which scrolls to 0. Example: tab 2 with left 504 and scrollOffset
     * 54 scrolls to 450. Out-of-range indexes do nothing.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = this.tabStrip.getChildCount();
        if (tabIndex >= 0 && tabIndex < tabStripChildCount) {
            View selectedChild = this.tabStrip.getChildAt(tabIndex);
            if (selectedChild != null) {
                int x = selectedChild.getLeft() + positionOffset;
                if (tabIndex > 0 || positionOffset > 0) {
                    x -= this.scrollOffset;
                }
                scrollTo(x, 0);
            }
        }
    }

    protected TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(getContext().getColor(R.color.text_gray));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.font_16));
        textView.setPadding(0, InstallerUtils.dpToPx(context, 20.0f), 0, InstallerUtils.dpToPx(context, 12.0f));
        return textView;
    }

    /**
     * Clears the existing tabs and rebuilds them; a null pager leaves the strip empty. Each call
     * with a pager adds a new PageChangeListener that posts to uiHandler.
     */
    public void setViewPager(ViewPager viewPager, float width, Handler uiHandler) {
        this.tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new PageChangeListener(uiHandler));
            populateTabs(width);
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.viewPager != null) {
            scrollToTab(this.viewPager.getCurrentItem(), 0);
        }

    }


    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabStrip.setColorProvider(tabColorizer);
    }

    public void setDividerColors(int colors) {
        this.tabStrip.setDefaultIndicatorColor(colors);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageListener = listener;
    }

    public void setSelectedIndicatorColors(int colors) {
        this.tabStrip.setIndicatorColor(colors);
    }

    /**
     * Compares by identity with the strip's direct children, which are the wrappers from addTab,
     * and does nothing for any other view.
     */
    private class TabClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                if (v == tabStrip.getChildAt(i)) {
                    viewPager.setCurrentItem(i);
                    return;
                }
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState;
        private Handler messageHandler;

        public PageChangeListener(Handler handler) {
            this.messageHandler = handler;
        }

        /**
         * The pixel offset is positionOffset times the current tab's width, so the row scrolls in
         * step with the swipe; halfway to the next page on a 252 px tab adds 126 px.
         */
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = tabStrip.getChildCount();
            if (position >= 0 && position < tabStripChildCount) {
                tabStrip.setSelectionOffset(position, positionOffset);
                View selectedTitle = tabStrip.getChildAt(position);
                scrollToTab(position, selectedTitle != null ? (int) (positionOffset * ((float) selectedTitle.getWidth())) : 0);
                if (pageListener != null) {
                    pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        public void onPageSelected(int position) {
            // Message 7 carries the selected position as a string under "position" and is sent for
            // every selection, before the idle check.
            Message message = Message.obtain();
            message.what = 7;
            Bundle bundle = new Bundle();
            bundle.putString("position", "" + position);
            message.setData(bundle);
            this.messageHandler.sendMessage(message);
            // State 0 is ViewPager.SCROLL_STATE_IDLE; only then is the selection snapped here,
            // while during a drag or settle onPageScrolled keeps moving it.
            if (this.scrollState == 0) {
                tabStrip.setSelectionOffset(position, 0.0f);
                scrollToTab(position, 0);
            }
            if (pageListener != null) {
                pageListener.onPageSelected(position);
            }
        }

        public void onPageScrollStateChanged(int state) {
            this.scrollState = state;
            if (pageListener != null) {
                pageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
