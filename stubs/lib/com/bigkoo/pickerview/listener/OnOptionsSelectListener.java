// Stand-in for the library Android-PickerView 4.1.9 (com.bigkoo.pickerview, not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Receives the indices chosen in an options picker; v is the clicked submit view, or null.
 */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
