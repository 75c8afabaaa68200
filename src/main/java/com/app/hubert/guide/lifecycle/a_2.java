package com.app.hubert.guide.lifecycle;

/**
 * Lifecycle listener; onStart, a, b and c mirror onStart, onStop, onDestroyView and onDestroy of
 * the host.
 */
public interface a_2 {

    /**
     * 与 activity 或者 Fragment 的 onStart 保持一致
     */
    void onStart();

    /**
     * 与 activity 或者 Fragment 的 onStop 保持一致
     */
    void a();

    /**
     * 与 Fragment 的 onDestroyView 保持一致
     */
    void b();

    /**
     * 与 activity 或者 Fragment 的 onDestroy 保持一致
     */
    void c();
}
