// Stand-in for the Facebook audience network SDK's build constants.
package com.gacebook.ads;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.17.0";
}
