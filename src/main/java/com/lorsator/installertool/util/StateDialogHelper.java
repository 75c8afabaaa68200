/*
 * Builder that shows an OutsideTouchDialog for ordered key/value data and passes its outside
 * touches to a ConfirmCallback. Call setData and setCallback before show, because the dialog reads
 * the data when it is created and calls the callback on each outside touch.
 */
package com.lorsator.installertool.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

class StateDialogHelper {

    public interface ConfirmCallback {

        void onResult(boolean confirmed);

    }

    private Context context;
    private ConfirmCallback callback;
    private LinkedHashMap<String, String> data;
    private List<String> keys;

    private StateDialogHelper(Context context) {
        this.context = context;
    }

    public static StateDialogHelper create(Context context) {
        return new StateDialogHelper(context);
    }

    StateDialogHelper setData(LinkedHashMap<String, String> data, List<String> keys) {
        this.data = data;
        this.keys = keys;
        return this;
    }

    public StateDialogHelper setCallback(ConfirmCallback callback) {
        this.callback = callback;
        return this;
    }


    /**
     * Each call builds a new dialog from the current data and callback.
     */
    public void show() {
        OutsideTouchDialog dialog = new OutsideTouchDialog(context, data, keys, new OutsideTouchDialog.DismissListener() {
            @Override
            public void onOutsideTouch(boolean outsideTouch) {
               callback.onResult(outsideTouch);
            }
        });
        dialog.setCancelable(false);
        dialog.show();
    }

}
