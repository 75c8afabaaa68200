package com.app.hubert.guide.lifecycle;

/**
 * Lifecycle listener; its methods mirror onStart, onStop, onDestroyView and onDestroy of
 * the host.
 */
public interface FragmentLifecycle {

    /**
     * 与 activity 或者 Fragment 的 onStart 保持一致
     */
    void onStart();

    /**
     * 与 activity 或者 Fragment 的 onStop 保持一致
     */
    void onStop();

    /**
     * 与 Fragment 的 onDestroyView 保持一致
     */
    void onDestroyView();

    /**
     * 与 activity 或者 Fragment 的 onDestroy 保持一致
     */
    void onDestroy();
}
