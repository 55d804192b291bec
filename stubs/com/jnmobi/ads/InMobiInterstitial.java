// Stand-in for the InMobi SDK's interstitial (also its rewarded ad): loads the placement's creative into a WebView and shows it full screen.
package com.jnmobi.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jnmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Collections;

import standin.ads.AdScreen;
import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * Callbacks come on the main thread. A loaded ad is shown once, over the activity it was created with; a tap is a
 * click, after AdScreen.PLAY_MILLIS the rewards are unlocked, closing the screen dismisses the ad.
 */
public class InMobiInterstitial {
    private final Context context;
    private final long placementId;
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdEventListener mListener;
    private CreativePage webView;
    private AdMetaInfo metaInfo;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.mListener = listener;
    }

    public void setListener(InterstitialAdEventListener listener) {
        this.mListener = listener;
    }

    public void load() {
        main.post(() -> {
            CreativeServer.Creative creative = InMobiServer.next(placementId);
            if (creative == null) {
                if (mListener != null) mListener.onAdLoadFailed(this, InMobiServer.noFill());
                return;
            }
            webView = new CreativePage(context, creative.markup);
            metaInfo = InMobiServer.metaInfo(creative);
            if (mListener != null) mListener.onAdFetchSuccessful(this, metaInfo);
            if (mListener != null) mListener.onAdLoadSucceeded(this, metaInfo);
        });
    }

    public boolean isReady() {
        return webView != null;
    }

    public void show() {
        final CreativePage page = webView;
        webView = null;
        if (page == null || !(context instanceof Activity)) {
            main.post(() -> {
                if (mListener != null) mListener.onAdDisplayFailed(this);
            });
            return;
        }
        final Runnable rewards = () -> {
            if (mListener != null) mListener.onRewardsUnlocked(this, Collections.emptyMap());
        };
        main.post(() -> {
            if (mListener != null) mListener.onAdWillDisplay(this);
            Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            dialog.setContentView(page);
            page.setOnClickListener(v -> {
                if (mListener != null) mListener.onAdClicked(this, Collections.emptyMap());
            });
            dialog.setOnDismissListener(d -> {
                main.removeCallbacks(rewards);
                if (mListener != null) mListener.onAdDismissed(this);
            });
            dialog.show();
            if (mListener != null) mListener.onAdDisplayed(this, metaInfo);
            page.requestResources();
            if (mListener != null) mListener.onAdImpression(this);
            main.postDelayed(rewards, AdScreen.PLAY_MILLIS);
        });
    }

    /** The WebView the loaded or shown creative renders in. */
    public CreativePage getCreativePage() {
        return webView;
    }
}
