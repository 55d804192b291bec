package com.appharbr.sdk.engine.listeners;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.diagnostic.AHAdAnalyzedResult;

/** An AHListener that also hears whether each ad was analysed. */
public interface AHAnalyze extends AHListener {
    void onAdAnalyzed(Object ad, AdSdk adNetwork, AdFormat adFormat, String unitId, AHAdAnalyzedResult result);
}
