// Stand-in for the FairBid SDK's interstitial ads: one listener for all placements.
package com.gzber.fairbid.ads;

import android.app.Activity;
import android.content.Context;

import com.gzber.fairbid.ads.interstitial.InterstitialListener;

public final class Interstitial {
    private static InterstitialListener listener;

    private static final FullscreenPlacements PLACEMENTS = new FullscreenPlacements() {
        @Override
        protected void requestStarted(String placementId) {
            if (listener != null) listener.onRequestStart(placementId);
        }

        @Override
        protected void availability(String placementId, boolean available) {
            if (listener == null) return;
            if (available) listener.onAvailable(placementId);
            else listener.onUnavailable(placementId);
        }

        @Override
        protected void showFailed(String placementId) {
            if (listener != null) listener.onShowFailure(placementId, null);
        }

        @Override
        protected Events events() {
            return new Events() {
                @Override
                public void shown(String placementId, ImpressionData impressionData) {
                    if (listener != null) listener.onShow(placementId, impressionData);
                }

                @Override
                public void clicked(String placementId) {
                    if (listener != null) listener.onClick(placementId);
                }

                @Override
                public void completed(String placementId) {
                    // An interstitial has no reward.
                }

                @Override
                public void hidden(String placementId) {
                    if (listener != null) listener.onHide(placementId);
                }
            };
        }
    };

    private Interstitial() {
    }

    public static void setInterstitialListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    public static InterstitialListener getInterstitialListener() {
        return listener;
    }

    /**
     * The SDK's request takes only the placement id; this stub also needs a context to build the
     * ad spot.
     */
    public static void request(Context context, String placementId) {
        PLACEMENTS.request(context, placementId);
    }

    public static boolean isAvailable(String placementId) {
        return PLACEMENTS.isAvailable(placementId);
    }

    public static void show(String placementId, Activity activity) {
        PLACEMENTS.show(placementId, activity);
    }
}
