// Stand-in for the SafeDK bridge that the app's build routes some ad callbacks through: it hands the call on to the listener.
package com.safedk.android.internal.special;

import com.jnmobi.ads.AdMetaInfo;
import com.jnmobi.ads.InMobiInterstitial;
import com.jnmobi.ads.listeners.InterstitialAdEventListener;

public final class SpecialsBridge {
    private SpecialsBridge() {
    }

    public static void inmobiOnInterstitialAdDisplayed(InterstitialAdEventListener listener, InMobiInterstitial ad, AdMetaInfo info) {
        listener.onAdDisplayed(ad, info);
    }
}
