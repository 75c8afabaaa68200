/*
 * Wheel adapter for the inclusive range minValue to maxValue. For example, min 1 and max 12 give
 * 12 items, index 0 is 1 and index 11 is 12, and any index outside returns 0.
 */
package com.bigkoo.pickerview.adapter;

import com.contrarywind.adapter.WheelAdapter;

public class NumericWheelAdapter implements WheelAdapter {
    private int maxValue;
    private int minValue;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    @Override
    public Object getItem(int index) {
        return (index < 0 || index >= getItemsCount()) ? 0 : minValue + index;
    }

}
