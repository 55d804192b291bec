// Stand-in for the Prebid SDK's build constants.
package org.prebid.mobile.core;

public final class BuildConfig {
    public static final String VERSION = "2.2.0";
}
