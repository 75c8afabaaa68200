// Stand-in for the library wheelview 4.1.0 (com.contrarywind, not served by the registry): only the members this app calls.
package com.contrarywind.interfaces;

/**
 * An item that supplies its own text for a wheel.
 */
public interface IPickerViewData {

    String getPickerViewText();
}
