/*
 * Callback that returns the list of items for a given page token.
 */
package com.lorsator.installertool.listeners;

import java.util.List;

public interface ItemProvider {

    List<Object> fetchItems(String pageToken);

}
