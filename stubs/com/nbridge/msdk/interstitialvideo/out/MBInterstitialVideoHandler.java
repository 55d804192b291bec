// Stand-in for the Mintegral SDK's interstitial-video ad handler.
package com.nbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.nbridge.msdk.videocommon.VideoAdHandler;

public class MBInterstitialVideoHandler extends VideoAdHandler {
    public MBInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }
}
