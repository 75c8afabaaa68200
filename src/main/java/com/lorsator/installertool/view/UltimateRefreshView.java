package com.lorsator.installertool.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.adapter.holder.StateHolder;
import com.lorsator.installertool.adapter.holder.ViewStateHolder;
import com.lorsator.installertool.listeners.callbacks.LoadCallbacks;
import com.lorsator.installertool.listeners.callbacks.RefreshDataListener;
import com.lorsator.installertool.listeners.callbacks.RefreshViewListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Pull-to-refresh and load-more container around one content view (given in XML as its only
 * child). The header state view sits above the content and shows while it is pulled down or a
 * refresh runs; the footer state view sits below it and shows while the next page loads, which
 * starts when a RecyclerView content is scrolled to its end.
 * <p>
 * Header states: pulled less than the header height = showHint, pulled further = showError (the
 * "release to refresh" arrow turn), refreshing = showLoading, done = showEmpty and hidden.
 * Footer states: loading = showLoading, no more pages = showIdle, done = hidden.
 */
public class UltimateRefreshView extends LinearLayout {

    /**
     * Touch interception is blocked in the refreshing and loading-more states, and only
     * onInterceptTouchEvent enters pulling.
     */
    private static final int STATE_IDLE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_REFRESHING = 2;
    private static final int STATE_LOADING_MORE = 3;
    /**
     * Used both as the fold animation length and as the onLoadEnd delay, so onLoadEnd arrives
     * after the header is gone.
     */
    private static final long HIDE_DURATION = 250;

    private ViewStateHolder headerAdapter;
    private StateHolder footerAdapter;
    private View headerView;
    private View footerView;
    private View contentView;

    private LoadCallbacks loadCallbacks;
    private RefreshDataListener headerRefreshListener;
    private RefreshViewListener footerRefreshListener;

    private int state = STATE_IDLE;
    private final int touchSlop;
    private float downY;
    private int pullDistance;
    private boolean releaseToRefresh;
    private ValueAnimator hideAnimator;
    /**
     * True from endLoad until loadEndTask runs, which happens either by its own delay or early in
     * startLoad.
     */
    private boolean loadEndPending;

    public UltimateRefreshView(Context context) {
        this(context, null);
    }

    public UltimateRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            // The XML child is the content. The header is inserted at index 0 and the footer
            // appended later, so neither is taken here.
            setContentView(getChildAt(getChildCount() - 1));
        }
    }

    private void setContentView(View view) {
        contentView = view;
        // The cast holds for children of this LinearLayout. Height 0 with weight 1 gives the
        // content all the space the header and footer leave.
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        params.height = 0;
        params.weight = 1;
        view.setLayoutParams(params);
        if (view instanceof RecyclerView) {
            ((RecyclerView) view).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    // dy > 0 only when scrolling toward the end. Repeated calls at the end start
                    // one load, because startLoadMore ignores them unless idle.
                    if (dy > 0 && !recyclerView.canScrollVertically(1)) {
                        startLoadMore();
                    }
                }
            });
        }
    }

    public void setBaseHeaderAdapter(ViewStateHolder adapter) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerAdapter = adapter;
        headerView = adapter.createView();
        // The header starts at height 0, which keeps it hidden above the content until it is
        // pulled.
        addView(headerView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        headerAdapter.showHint(0);
    }

    public void setBaseFooterAdapter(StateHolder adapter) {
        if (footerView != null) {
            removeView(footerView);
        }
        footerAdapter = adapter;
        footerView = adapter.createView();
        // The footer stays GONE until a page load starts.
        footerView.setVisibility(GONE);
        addView(footerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshViewListener(LoadCallbacks callbacks) {
        loadCallbacks = callbacks;
    }

    public void setOnHeaderRefreshListener(RefreshDataListener listener) {
        headerRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(RefreshViewListener listener) {
        footerRefreshListener = listener;
    }

    /**
     * Starts a refresh as if the user had pulled the list down; the map is handed to the header
     * refresh listener as it is. A refresh that is already running is started again.
     */
    public void startRefresh(Map<String, Object> param) {
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }
        // When a load is already running, its onLoadStart has been reported, so it is not reported
        // twice and start and end stay paired.
        boolean running = state == STATE_REFRESHING || state == STATE_LOADING_MORE;
        state = STATE_REFRESHING;
        // WRAP_CONTENT shows the header at its natural height while refreshing.
        showHeader(ViewGroup.LayoutParams.WRAP_CONTENT);
        if (headerAdapter != null) {
            headerAdapter.showLoading();
        }
        if (!running) {
            startLoad();
        }
        if (headerRefreshListener != null) {
            headerRefreshListener.onRefreshData(this, param);
        }
    }

    /**
     * Reload after a failed load. When a header refresh is still running, that refresh is the one
     * that failed: it is ended instead of asking again, so a server that keeps failing is not asked
     * without end.
     */
    public void startRefresh() {
        if (state == STATE_REFRESHING) {
            onRefreshFailed();
            return;
        }
        startRefresh(new HashMap<String, Object>());
    }

    /**
     * Ends the running refresh or page load.
     */
    public void onRefreshComplete() {
        // The state is taken before resetting, so onLoadEnd is reported only for a running load
        // and never when idle or pulling.
        int oldState = state;
        // The state must be idle before hideHeader, because the animator only moves the header
        // while the state is idle.
        state = STATE_IDLE;
        if (headerAdapter != null) {
            headerAdapter.showEmpty();
        }
        hideHeader();
        if (footerView != null) {
            footerView.setVisibility(GONE);
        }
        if (oldState == STATE_REFRESHING || oldState == STATE_LOADING_MORE) {
            endLoad();
        }
    }

    /**
     * Ends the running refresh or page load without new data. After a page load the footer stays
     * and says that there is nothing more.
     */
    public void onRefreshFailed() {
        int oldState = state;
        state = STATE_IDLE;
        hideHeader();
        // footerView is non-null here, because it is set together with footerAdapter.
        if (oldState == STATE_LOADING_MORE && footerAdapter != null) {
            footerView.setVisibility(VISIBLE);
            footerAdapter.showIdle();
        }
        if (oldState == STATE_REFRESHING || oldState == STATE_LOADING_MORE) {
            endLoad();
        }
    }

    public void finishRefresh() {
        onRefreshComplete();
    }

    private void startLoadMore() {
        // One load at a time. Without a footer listener, nothing would load the page.
        if (state != STATE_IDLE || footerRefreshListener == null) {
            return;
        }
        state = STATE_LOADING_MORE;
        if (footerAdapter != null) {
            footerView.setVisibility(VISIBLE);
            footerAdapter.showLoading();
        }
        startLoad();
        footerRefreshListener.onRefreshViewReady(this);
    }

    /**
     * The header folds away over HIDE_DURATION ms; onLoadEnd is reported once it is gone, so the
     * messages a finished load posts are handled before it.
     */
    private void hideHeader() {
        // Cancelling first stops two animators from setting the header height at once.
        if (hideAnimator != null) {
            hideAnimator.cancel();
        }
        // A header that is already 0 high, or not laid out yet, is set directly without animating.
        if (headerView == null || headerView.getHeight() == 0) {
            showHeader(0);
            return;
        }
        hideAnimator = ValueAnimator.ofInt(headerView.getHeight(), 0);
        hideAnimator.setDuration(HIDE_DURATION);
        hideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // A pull or refresh that starts during the fold keeps the header. The animator
                // runs on but no longer changes the height.
                if (state == STATE_IDLE) {
                    showHeader((int) animation.getAnimatedValue());
                }
            }
        });
        hideAnimator.start();
    }

    private void endLoad() {
        // Removing first keeps only one onLoadEnd queued. A second endLoad restarts the delay.
        removeCallbacks(loadEndTask);
        loadEndPending = true;
        postDelayed(loadEndTask, HIDE_DURATION);
    }

    /**
     * Reports a pending onLoadEnd at once, so each onLoadStart follows the previous onLoadEnd.
     */
    private void startLoad() {
        if (loadEndPending) {
            removeCallbacks(loadEndTask);
            loadEndTask.run();
        }
        if (loadCallbacks != null) {
            loadCallbacks.onLoadStart();
        }
    }

    private final Runnable loadEndTask = new Runnable() {
        @Override
        public void run() {
            loadEndPending = false;
            if (loadCallbacks != null) {
                loadCallbacks.onLoadEnd();
            }
        }
    };

    private void showHeader(int height) {
        if (headerView == null) {
            return;
        }
        ViewGroup.LayoutParams params = headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }

    /**
     * Natural height of the header, the distance that has to be pulled to start a refresh.
     */
    private int getHeaderHeight() {
        // Measuring with the exact width and an unspecified height gives the natural height, even
        // while the layout height holds the pull distance.
        headerView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = headerView.getMeasuredHeight();
        if (height <= 0) {
            // Fallback of 56 dp, for example 112 px at density 2.
            height = (int) (56 * getResources().getDisplayMetrics().density);
        }
        return height;
    }

    private boolean contentCanScrollUp() {
        return contentView != null && contentView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While refreshing or loading, touches go to the content so it scrolls normally.
        if (headerView == null || state == STATE_REFRESHING || state == STATE_LOADING_MORE) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The drag must go down past the touch slop with the content at its top. Resetting
                // downY makes the pull count from here, without a jump by the slop.
                if (ev.getY() - downY > touchSlop && !contentCanScrollUp()) {
                    state = STATE_PULLING;
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (state != STATE_PULLING) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The header follows half the finger travel: a 300 px drag gives 150 px. Dragging
                // above the start point clamps to 0.
                pullDistance = Math.max(0, (int) ((event.getY() - downY) / 2));
                showHeader(pullDistance);
                boolean release = pullDistance >= getHeaderHeight();
                // The adapter is told only when the threshold is crossed. At 0 the hint is shown
                // again after dragging back.
                if (release != releaseToRefresh || pullDistance == 0) {
                    releaseToRefresh = release;
                    if (release) {
                        // headerAdapter is set, because interception requires headerView, which is
                        // set together with it.
                        headerAdapter.showError(0);
                    } else {
                        headerAdapter.showHint(0);
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never refreshes, even past the threshold.
                boolean refresh = releaseToRefresh && event.getActionMasked() == MotionEvent.ACTION_UP;
                releaseToRefresh = false;
                pullDistance = 0;
                if (refresh) {
                    startRefresh(new HashMap<String, Object>());
                } else {
                    state = STATE_IDLE;
                    headerAdapter.showHint(0);
                    showHeader(0);
                }
                return true;
            default:
                return true;
        }
    }
}
