// Stand-in for the library wheelview 4.1.0 (com.contrarywind, not served by the registry): only the members this app calls.
package com.contrarywind.adapter;

/**
 * Supplies the items of a {@link com.contrarywind.view.WheelView}.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);
}
