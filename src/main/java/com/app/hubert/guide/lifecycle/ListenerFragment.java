/*
 * Fragment that passes its own onStart, onStop, onDestroyView and onDestroy on to a
 * FragmentLifecycle, after calling super, and logs start and destroy. setFragmentLifecycle has to
 * run before these callbacks arrive, because each one calls the field directly.
 */
package com.app.hubert.guide.lifecycle;

import android.app.Fragment;

import com.app.hubert.guide.util.LogUtil;

public class ListenerFragment extends Fragment {
    FragmentLifecycle fragmentLifecycle;

    public void setFragmentLifecycle(FragmentLifecycle fragmentLifecycle) {
        this.fragmentLifecycle = fragmentLifecycle;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.d("onDestroy: ");
        fragmentLifecycle.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        fragmentLifecycle.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogUtil.d("onStart: ");
        fragmentLifecycle.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        fragmentLifecycle.onStop();
    }
}
