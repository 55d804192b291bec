package com.appharbr.sdk.adapter;

/**
 * What a direct-mediation verification tells its caller: go on at once, or wait for the verdict that
 * the ad's diagnosis will report to the listener.
 */
public enum VerificationStatus {
    DO_NOT_WAIT,
    WAIT_FOR_DIAGNOSING
}
