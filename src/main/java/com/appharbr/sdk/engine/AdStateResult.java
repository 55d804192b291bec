package com.appharbr.sdk.engine;

/**
 * State of a checked ad, in rising order of weight: a result only moves to a heavier state.
 */
public enum AdStateResult {
    UNKNOWN,
    VERIFIED,
    REPORTED,
    BLOCKED
}
