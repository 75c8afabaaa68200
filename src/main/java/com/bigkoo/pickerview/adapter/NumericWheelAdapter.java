package com.bigkoo.pickerview.adapter;

import com.contrarywind.adapter.WheelAdapter;

public class NumericWheelAdapter implements WheelAdapter {
    private int b;
    private int a;

    /**
     * Both bounds are inclusive: 1 to 12 gives 12 items, with index 0 being 1.
     */
    public NumericWheelAdapter(int minValue, int maxValue) {
        this.a = minValue;
        this.b = maxValue;
    }

    @Override
    public int getItemsCount() {
        return b - a + 1;
    }

    @Override
    public Object getItem(int index) {
        // An out-of-range index yields 0 instead of throwing.
        return (index < 0 || index >= getItemsCount()) ? 0 : a + index;
    }

}
