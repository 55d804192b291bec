package com.appharbr.sdk.adapter;

import com.appharbr.sdk.engine.AdSdk;

import java.util.Map;

import p.haeg.mediation.AdapterVersionInfo;

/**
 * Told, after start-up, which ad networks in the app have a version this SDK does not support.
 */
public interface AdapterMismatchListener {
    void onAdapterMismatchDone(Map<AdSdk, AdapterVersionInfo> mismatches);
}
