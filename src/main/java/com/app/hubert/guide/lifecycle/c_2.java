package com.app.hubert.guide.lifecycle;

import android.app.Fragment;

import lib.guide.common.base.util.LogUtil;

/**
 * Same forwarding as V4ListenerFragment but for the platform android.app.Fragment; the listener
 * must be set before onStart or the callbacks throw.
 */
public class c_2 extends Fragment {
    a_2 b;

    public void a(a_2 b) {
        this.b = b;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.log("onDestroy: ");
        b.c();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        b.b();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.log("onStart: ");
        b.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        b.a();
    }
}
