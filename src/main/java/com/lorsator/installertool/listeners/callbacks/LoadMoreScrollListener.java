package com.lorsator.installertool.listeners.callbacks;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Forwards RecyclerView scroll-state changes to the listener: pause() while dragging or settling, when
 * enabled, and resume() on idle.
 */
public class LoadMoreScrollListener extends RecyclerView.OnScrollListener {

    private final ImageLoader listener;
    private final boolean loadOnDrag;
    private final boolean loadOnSettle;

    public LoadMoreScrollListener(ImageLoader listener, boolean loadOnDrag, boolean loadOnSettle) {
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
                    listener.pause();
                }
                break;
            case RecyclerView.SCROLL_STATE_SETTLING:
                if (loadOnSettle) {
                    listener.pause();
                }
                break;
            // resume() is called on idle whatever the two flags are set to.
            case RecyclerView.SCROLL_STATE_IDLE:
                listener.resume();
                break;
        }
    }
}
