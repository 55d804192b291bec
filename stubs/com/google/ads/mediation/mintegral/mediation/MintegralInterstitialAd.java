// Stand-in for the Google mobile ads SDK's Mintegral mediation adapter (interstitial): it holds the Mintegral handler it loads through.
package com.google.ads.mediation.mintegral.mediation;

import com.nbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

public class MintegralInterstitialAd {
    private final MBInterstitialVideoHandler mbInterstitialVideoHandler;

    public MintegralInterstitialAd(MBInterstitialVideoHandler mbInterstitialVideoHandler) {
        this.mbInterstitialVideoHandler = mbInterstitialVideoHandler;
    }

    public MBInterstitialVideoHandler getHandler() {
        return mbInterstitialVideoHandler;
    }
}
