/*
 * JavaScript bridge that turns a delimited string from a web page into an ordered key/value list
 * and shows it in a state dialog. It ignores further calls until the dialog reports back.
 */
package com.lorsator.installertool.util;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class CountryJsBridge implements StateDialogHelper.ConfirmCallback {
    private Context context;
    private boolean enabled = true;

    public CountryJsBridge(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onResult(boolean confirmed) {
        // The dialog reports true on an outside touch, and that re-enables callBack.
        enabled = confirmed;
    }

    @JavascriptInterface
    public void callBack(final String stateStr) {
        if (enabled) {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        List<String> keyList = new ArrayList<>();
        // Input is "key%%value" pairs joined by "&&": "a%%1&&b%%2" gives a→1, b→2 with keys [a,
        // b]. An entry lacking "%%" throws. A repeated key appears twice in keyList.
        String[] entries = stateStr.split("&&");
        for (String entry : entries) {
            String[] stateInfo = entry.split("%%");
            String key = stateInfo[0];
            String value = stateInfo[1];
            data.put(key, value);
            keyList.add(key);
        }

        // Cleared before showing, so calls that arrive while this dialog is up open no further
        // dialogs.
        enabled = false;
        StateDialogHelper dialog = StateDialogHelper.create(context)
                .setData(data, keyList);
        dialog.setCallback(this);
        dialog.show();
       }
    }
}
