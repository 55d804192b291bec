// Stand-in for the Pangle SDK's build constants.
package com.cytedance.sdk.openadsdk;

public final class BuildConfig {
    public static final String VERSION_NAME = "5.9.0";
}
