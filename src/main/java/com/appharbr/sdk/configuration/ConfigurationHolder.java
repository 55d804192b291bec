/*
 * A static, process-wide slot for the configuration passed to initialize. It is null until set,
 * and volatile so other threads see the value.
 */
package com.appharbr.sdk.configuration;

/** Holds the configuration the app passed to initialize. */
public final class ConfigurationHolder {
    private static volatile AHSdkConfiguration configuration;

    private ConfigurationHolder() {
    }

    public static AHSdkConfiguration getConfiguration() {
        return configuration;
    }

    public static void setConfiguration(AHSdkConfiguration ahSdkConfiguration) {
        configuration = ahSdkConfiguration;
    }
}
