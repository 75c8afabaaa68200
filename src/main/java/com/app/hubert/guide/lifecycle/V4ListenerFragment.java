package com.app.hubert.guide.lifecycle;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.util.LogUtil;

/**
 * Headless androidx fragment that forwards its own lifecycle callbacks to the listener set through
 * setFragmentLifecycle(); it must run before the fragment starts, because every callback
 * dereferences b without a null check.
 */
public class V4ListenerFragment extends Fragment {
    FragmentLifecycle b;

    public void setFragmentLifecycle(FragmentLifecycle b) {
        this.b = b;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy: ");
        b.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        b.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("onStart: ");
        b.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        b.onStop();
    }
}
