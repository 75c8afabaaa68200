/*
 * Base for a list's status view: it keeps a LayoutInflater from the given context for createView
 * and declares the idle, loading, error and hint states that a subclass draws.
 */
package com.lorsator.installertool.adapter.holder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class StateHolder {

    protected LayoutInflater inflater;

    public StateHolder(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public abstract View createView();

    public abstract void showIdle();

    public abstract void showLoading();

    public abstract void showError(int errorCode);

    public abstract void showHint(int hintCode);
}
