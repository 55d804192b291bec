// Stand-in for the Vungle SDK's build constants.
package com.wungle.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "7.4.0";
}
