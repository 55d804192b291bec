// Stand-in for the Fyber marketplace SDK's ad spot: one loaded ad (its unit, content and full-screen controller).
package com.gzber.inneractive.sdk.external;

import android.content.Context;

import com.gzber.inneractive.sdk.ui.IAmraidWebViewController;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/** Its content is the served creative: the unit id and creative id it was served under and its markup. */
public class InneractiveAdSpot {
    /** What the spot was filled with. */
    public static class AdContent {
        private final String unitId;
        private final String creativeId;
        private final String markup;

        AdContent(String unitId, String creativeId, String markup) {
            this.unitId = unitId;
            this.creativeId = creativeId;
            this.markup = markup;
        }

        public String getCreativeId() {
            return creativeId;
        }
    }

    private final AdContent adContent;
    private final InneractiveFullscreenUnitController controller;
    private final IAmraidWebViewController webViewController;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    public InneractiveAdSpot(Context context, String unitId, CreativeServer.Creative creative) {
        this.adContent = new AdContent(unitId, creative.creativeId, creative.markup);
        this.controller = new InneractiveFullscreenUnitController(unitId);
        this.webViewController = new IAmraidWebViewController(creative.markup, new CreativePage(context, creative.markup));
    }

    public AdContent getAdContent() {
        return adContent;
    }

    public boolean isReady() {
        return controller.isAvailable();
    }

    public CreativePage getWebView() {
        return webViewController.getWebView();
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    public void shown() {
        controller.shown();
    }

    public void rewarded() {
        if (rewardedListener != null) rewardedListener.onAdRewarded(this);
    }

    public void destroy() {
        InneractiveAdSpotManager.get().remove(this);
    }
}
