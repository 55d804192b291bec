// Stand-in for Mintegral's custom AdMob adapter for interstitial video: it holds the Mintegral handler it loads through.
package com.mbrg.adapter.custom.interstitialvideoanativedapter;

import com.nbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;

public class MBridgeCustomAdapterInterstitialVideoNative {
    private final MBInterstitialVideoHandler mbInterstitialVideoHandler;

    public MBridgeCustomAdapterInterstitialVideoNative(MBInterstitialVideoHandler mbInterstitialVideoHandler) {
        this.mbInterstitialVideoHandler = mbInterstitialVideoHandler;
    }

    public MBInterstitialVideoHandler getHandler() {
        return mbInterstitialVideoHandler;
    }
}
