package com.app.hubert.guide.lifecycle;

import android.app.Fragment;

import com.app.hubert.guide.util.LogUtil;

/**
 * Same forwarding as V4ListenerFragment but for the platform android.app.Fragment; the listener
 * must be set before onStart or the callbacks throw.
 */
public class ListenerFragment extends Fragment {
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
