// Stand-in for the Unity ads SDK's build constants.
package com.unity3d.bds;

public final class BuildConfig {
    public static final String VERSION_NAME = "4.12.0";
}
