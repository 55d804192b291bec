// Stand-in for the ironSource SDK's utilities: its version.
package com.jronsource.mediationsdk.utils;

public class IronSourceUtils {
    public static String getSDKVersion() {
        return "8.1.0";
    }
}
