package com.appharbr.sdk.engine.lifecycle;

import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;

/**
 * Ties an ad to the lifecycle of the screen that shows it. Both are held weakly; destroying or
 * releasing the observer lets go of them.
 */
public class AdLifecycleObserver {
    private final WeakReference<Object> adReference;
    private final WeakReference<Lifecycle> lifecycleReference;

    public AdLifecycleObserver(Object ad, Lifecycle lifecycle) {
        this.adReference = new WeakReference<>(ad);
        this.lifecycleReference = new WeakReference<>(lifecycle);
    }

    public WeakReference<Object> getAdReference() {
        return adReference;
    }

    public WeakReference<Lifecycle> getLifecycleReference() {
        return lifecycleReference;
    }

    /** The ad is gone: the observer lets go of the ad and its screen. */
    public void destroy() {
        release();
    }

    public void release() {
        adReference.clear();
        lifecycleReference.clear();
    }
}
