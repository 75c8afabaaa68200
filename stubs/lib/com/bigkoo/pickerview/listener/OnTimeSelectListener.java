// Stand-in for the library Android-PickerView 4.1.9 (com.bigkoo.pickerview, not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Receives the date chosen in a time picker; v is the clicked submit view, or null.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
