package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

/** An AHListener that also hears every incident, warnings included. */
public interface AHIncident extends AHListener {
    void onAdIncident(Object ad, String unitId, AdSdk adNetwork, String creativeId, AdFormat adFormat,
                      AdBlockReason[] incidents, AdBlockReason[] warnings);
}
