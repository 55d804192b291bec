package com.appharbr.sdk.adapter;

/**
 * Why an ad handed in for direct-mediation verification came back without a verdict.
 */
public enum DirectMediationAdNotVerifyReason {
    TIMEOUT,
    AD_VALIDATED_ON_DISPLAY,
    AD_NETWORK_NOT_SUPPORTED,
    ADAPTER_VERSION_MISMATCH
}
