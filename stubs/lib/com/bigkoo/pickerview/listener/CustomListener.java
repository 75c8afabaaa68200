// Stand-in for the library Android-PickerView 4.1.9 (com.bigkoo.pickerview, not served by the registry): only the members this app calls.
package com.bigkoo.pickerview.listener;

import android.view.View;

/**
 * Called with the caller's own picker layout (setLayoutRes) once it is inflated, to wire its buttons.
 */
public interface CustomListener {

    void customLayout(View v);
}
