// Stand-in for the Fyber SDK's entry class: its version.
package com.gzber.inneractive.sdk.external;

public class InneractiveAdManager {
    public static String getVersion() {
        return "8.3.0";
    }
}
