package com.bigkoo.pickerview.adapter;

import java.util.List;

public class a_2<T> implements c.c.a.a_2 {
    private List<T> a;
    /**
     * Stores the caller's list, so later changes to it show through.
     */
    public a_2(List<T> items) {
        this.a = items;
    }

    @Override
    public int a() {
        return a.size();
    }

    @Override
    public Object getItem(int index) {
        if (index >= 0 && index < a.size()) {
            return a.get(index);
        }
        // An out-of-range index gives an empty string instead of throwing.
        return "";
    }
}
