package com.app.hubert.guide.lifecycle;

import androidx.fragment.app.Fragment;

import lib.guide.common.base.util.LogUtil;

/**
 * Headless androidx fragment that forwards its own lifecycle callbacks to the listener set through
 * a(); a() must run before the fragment starts, because every callback dereferences b without a
 * null check.
 */
public class V4ListenerFragment extends Fragment {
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
