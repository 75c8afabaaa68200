package com.bigkoo.pickerview.adapter;

public class b_2 implements c.c.a.a_2 {
    private int b;
    private int a;

    /**
     * Both bounds are inclusive: 1 to 12 gives 12 items, with index 0 being 1.
     */
    public b_2(int minValue, int maxValue) {
        this.a = minValue;
        this.b = maxValue;
    }

    @Override
    public int a() {
        return b - a + 1;
    }

    @Override
    public Object getItem(int index) {
        // An out-of-range index yields 0 instead of throwing.
        return (index < 0 || index >= a()) ? 0 : a + index;
    }

}
