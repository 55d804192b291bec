package com.appharbr.sdk.engine.listeners;

/** Told on the main thread when start-up has succeeded. */
public interface OnAppHarbrInitializationCompleteListener {
    void onSuccess();
}
