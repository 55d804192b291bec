package com.appharbr.sdk.adapter;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * The verdicts of direct-mediation verification, each with the ad network's id and name and the
 * time of the verdict.
 */
public interface AdQualityListener {
    void onAdIncident(Object ad, AdFormat adFormat, String adUnitId, int adNetworkId, String adNetworkName, String creativeId,
                      AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, long timestamp);

    void onAdIncidentOnDisplay(Object ad, AdFormat adFormat, String adUnitId, int adNetworkId, String adNetworkName, String creativeId,
                               AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, long timestamp);

    void onAdNotVerified(Object ad, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int adNetworkId, String adNetworkName, long timestamp);

    void onAdVerified(Object ad, AdFormat adFormat, int adNetworkId, String adNetworkName, long timestamp);
}
