// Stand-in for the InMobi SDK's entry class: its version.
package com.jnmobi.sdk;

public class InMobiSdk {
    public static String getVersion() {
        return "10.7.0";
    }
}
