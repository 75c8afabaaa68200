// Stand-in for the library wheelview 4.1.0 (com.contrarywind, not served by the registry): only the members this app calls.
package com.contrarywind.listener;

/**
 * Called when a wheel comes to rest on an item after a touch.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
