// Stand-in for the Vungle SDK's interstitial ad.
package com.wungle.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }
}
