// Stand-in for the Mintegral SDK's interstitial-video ad handler (bidding).
package com.nbridge.msdk.interstitialvideo.out;

import android.content.Context;

import com.nbridge.msdk.videocommon.VideoAdHandler;

public class MBBidInterstitialVideoHandler extends VideoAdHandler {
    public MBBidInterstitialVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    /** Loads the creative queued under the bid's token. */
    public void loadFromBid(String bidToken) {
        loadCreative(bidToken);
    }
}
