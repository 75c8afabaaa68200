/*
 * Dialog that lists key/value pairs in a RecyclerView and reports touches outside its window to a
 * DismissListener. StateDialogHelper creates it, and onCreate builds the list from the data and
 * key order passed in.
 */
package com.lorsator.installertool.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorsator.installertool.R;

import java.util.LinkedHashMap;
import java.util.List;

class OutsideTouchDialog extends Dialog {
    private final LinkedHashMap<String, String> data;
    private final List<String> keys;
    private DismissListener listener;

    OutsideTouchDialog(Context context, LinkedHashMap<String, String> data, List<String> keys, DismissListener listener) {
        super(context);
        this.data = data;
        this.keys = keys;
        this.listener = listener;
    }

    private void initList() {
        RecyclerView recyclerView = findViewById(R.id.country_task_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(new StateListAdapter(data, keys));
    }


    /**
     * Event coordinates are relative to the window, so a point counts as outside only past the
     * decor bounds plus the window touch slop. With slop 16 and width 300, x = 310 is inside and x
     * = 317 is outside.
     */
    private boolean isOutsideTouch(Context ctx, MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int slop = ViewConfiguration.get(ctx).getScaledWindowTouchSlop();
        View decorView = getWindow().getDecorView();
        return x < -slop || y < -slop
                || x > (decorView.getWidth() + slop)
                || y > (decorView.getHeight() + slop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131558498);
        // onCreate runs inside the first show(), so this call comes after StateDialogHelper's
        // setCancelable(false).
        setCanceledOnTouchOutside(true);
        initList();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isOutsideTouch(getContext(), event)) {
            // Reports the touch before super.onTouchEvent runs.
            listener.onOutsideTouch(true);
        }
        return super.onTouchEvent(event);
    }

    public interface DismissListener {

        void onOutsideTouch(boolean outsideTouch);

    }

}
