package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/** The app's listener for ads that were blocked. */
public interface AHListener {
    void onAdBlocked(Object ad, String unitId, AdFormat adFormat, AdBlockReason[] reasons);
}
