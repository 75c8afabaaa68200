/*
 * Fills a LinearLayout with one view per item from a TabAdapter and sends clicks back to the
 * adapter. setAdapter posts the filling step to the view's queue, and setCanChoose can turn clicks
 * off without removing any views.
 */
package com.lorsator.installertool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class TabView extends LinearLayout {

    private boolean choosable = true;

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr){}

    public boolean canChoose(){
        return this.choosable;
    }

    public void setAdapter(final TabAdapter adapter){
        this.post(new Runnable() {
            @Override
            public void run() {
                adapter.populate(TabView.this);
            }
        });
    }

    public void setCanChoose(boolean choosable){
        this.choosable = choosable;
    }

    /**
     * setItems must be called before the posted populate runs. Each populate call adds views
     * without clearing the earlier ones.
     */
    public abstract static class TabAdapter<T>{
        private final List<View> views = new ArrayList<>();
        private List<T> items;
        public abstract View createView(T item);
        public abstract void onItemSelected(List<View> views, View view, T item);
        public void populate(final TabView tabView){
            for(final T item : this.items){
                final View view = this.createView(item);
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Checked at click time, so changing choosability also affects views
                        // already shown. The handler receives every view the adapter has added, so
                        // it can update how the selection looks.
                        if(tabView.canChoose()) {
                            onItemSelected(views, view, item);
                        }
                    }
                });
                this.views.add(view);
                tabView.addView(view);
            }
        }

        public void setItems(List<T> items){
            this.items = items;
        }
    }
}
