package com.appharbr.sdk.configuration.model;

/** Whether an ad network's installed version lies within the supported ranges. */
public enum AdapterStatus {
    COMPLETE,
    VERSION_MISMATCH
}
