// Stand-in for the Mintegral SDK's (non-video) interstitial handler: its ad is shown like a video ad, in MBRewardVideoActivity.
package com.nbridge.msdk.out;

import android.content.Context;

import com.nbridge.msdk.videocommon.VideoAdHandler;
import com.nbridge.msdk.videocommon.listener.InterVideoOutListener;

/** The handler's events reach its InterstitialListener under the interstitial callbacks' names. */
public class MBInterstitialHandler extends VideoAdHandler {
    private InterstitialListener interstitialListener;

    public MBInterstitialHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
        listener = new InterVideoOutListener() {
            @Override
            public void onLoadSuccess(MBridgeIds ids) {
                if (interstitialListener != null) interstitialListener.onInterstitialLoadSuccess(ids);
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds ids) {
            }

            @Override
            public void onVideoLoadFail(MBridgeIds ids, String error) {
                if (interstitialListener != null) interstitialListener.onInterstitialLoadFail(ids, error);
            }

            @Override
            public void onAdShow(MBridgeIds ids) {
                if (interstitialListener != null) interstitialListener.onInterstitialShowSuccess(ids);
            }

            @Override
            public void onShowFail(MBridgeIds ids, String error) {
                if (interstitialListener != null) interstitialListener.onInterstitialShowFail(ids, error);
            }

            @Override
            public void onVideoAdClicked(MBridgeIds ids) {
                if (interstitialListener != null) interstitialListener.onInterstitialAdClick(ids);
            }

            @Override
            public void onVideoComplete(MBridgeIds ids) {
            }

            @Override
            public void onEndcardShow(MBridgeIds ids) {
            }

            @Override
            public void onAdClose(MBridgeIds ids, RewardInfo rewardInfo) {
                if (interstitialListener != null) interstitialListener.onInterstitialClosed(ids);
            }
        };
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public void preload() {
        load();
    }
}
