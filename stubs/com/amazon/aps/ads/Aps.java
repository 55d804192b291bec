// Stand-in for the Amazon publisher services SDK's entry class: its version string.
package com.amazon.aps.ads;

public class Aps {
    public static String getSdkVersion() {
        return "aps-android-9.10.0";
    }
}
