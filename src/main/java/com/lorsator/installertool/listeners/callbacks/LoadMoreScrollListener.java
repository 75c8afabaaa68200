package com.lorsator.installertool.listeners.callbacks;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Forwards RecyclerView scroll-state changes to the listener: l() while dragging or settling, when
 * enabled, and m() on idle.
 */
public class LoadMoreScrollListener extends RecyclerView.t {

    private final c.e.a.b.d_2 listener;
    private final boolean loadOnDrag;
    private final boolean loadOnSettle;

    public LoadMoreScrollListener(c.e.a.b.d_2 listener, boolean loadOnDrag, boolean loadOnSettle) {
        this.listener = listener;
        this.loadOnDrag = loadOnDrag;
        this.loadOnSettle = loadOnSettle;
    }

    @Override
    public void onScrollStateChanged(RecyclerView rv, int newState) {
        super.onScrollStateChanged(rv, newState);
        switch (newState) {
            case RecyclerView.SCROLL_STATE_DRAGGING:
                if (loadOnDrag) {
                    listener.l();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (loadOnSettle) {
                    listener.l();
                }
                break;
            // m() is called on idle whatever the two flags are set to.
            case RecyclerView.SCROLL_STATE_IDLE:
                listener.m();
                break;
        }
    }
}
