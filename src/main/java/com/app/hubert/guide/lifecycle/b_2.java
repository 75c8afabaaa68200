package com.app.hubert.guide.lifecycle;

/**
 * Adapter with empty bodies for onStart, a and c; b() is left abstract, so subclasses must still
 * implement it.
 */
public abstract class b_2 implements a_2 {

    @Override
    public void onStart() {
    }

    @Override
    public void a() {
    }

    @Override
    public void c() {
    }
}
