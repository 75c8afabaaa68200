package com.app.hubert.guide.lifecycle;

/**
 * Adapter with empty bodies for onStart, onStop and onDestroy; onDestroyView() is left abstract,
 * so subclasses must still implement it.
 */
public abstract class FragmentLifecycleAdapter implements FragmentLifecycle {

    /**
     * This is a no-op, so subclasses override only the callbacks they use.
     */
    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }
}
