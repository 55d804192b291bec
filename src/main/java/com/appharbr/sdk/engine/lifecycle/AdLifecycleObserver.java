package com.appharbr.sdk.engine.lifecycle;

import androidx.lifecycle.Lifecycle;

import java.lang.ref.WeakReference;

/**
 * Ties an ad to the lifecycle of the screen that shows it, for the SDK's registry of shown ads.
 */
public interface AdLifecycleObserver {
    WeakReference<Object> getAdReference();

    WeakReference<Lifecycle> getLifecycleReference();

    /** The ad's screen is gone: the SDK's work for the ad ends. */
    void destroy();

    /** The ad is let go without being destroyed. */
    void release();
}
