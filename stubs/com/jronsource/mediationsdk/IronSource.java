// Stand-in for the ironSource SDK's entry class: interstitial, rewarded video and banner loads and shows.
package com.jronsource.mediationsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.jronsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.jronsource.mediationsdk.impressionData.ImpressionData;
import com.jronsource.mediationsdk.impressionData.ImpressionDataListener;
import com.jronsource.mediationsdk.logger.IronSourceError;
import com.jronsource.mediationsdk.model.Placement;
import com.jronsource.mediationsdk.sdk.InterstitialListener;
import com.jronsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.jronsource.sdk.controller.ControllerActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * A load takes the creative queued with CreativeServer.serve("ironsource", adUnit, ...) for the ad unit
 * ("interstitial", "rewarded" or "banner"); none is a load failure (rewarded: unavailable). The served ad's response
 * (kept as the JSON text received) holds its bid: {"adMarkup": URL-encoded {"seatbid": {"bid": [{"crid", "adm"}]}}}. Full-screen ads show in
 * ControllerActivity; each shown ad reports its impression to the impression data listeners.
 */
public final class IronSource {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<ImpressionDataListener> IMPRESSION_LISTENERS = new CopyOnWriteArrayList<>();

    private static Activity activity;
    private static InterstitialListener interstitialListener;
    private static LevelPlayRewardedVideoListener rewardedVideoListener;
    /** The loaded ad of each full-screen unit: the served creative and its response. */
    private static Loaded interstitial;
    private static Loaded rewarded;

    static final class Loaded {
        final CreativeServer.Creative creative;
        final String response;
        final CreativePage page;

        Loaded(CreativeServer.Creative creative, CreativePage page) {
            this.creative = creative;
            this.response = response(creative);
            this.page = page;
        }
    }

    private IronSource() {
    }

    /**
     * The app key is ignored and nothing is initialized, while ironSource's init uses the key to
     * start the SDK for that app.
     */
    public static void init(Activity hostActivity, String appKey) {
        activity = hostActivity;
    }

    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static InterstitialListener getInterstitialListener() {
        return interstitialListener;
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    public static LevelPlayRewardedVideoListener getLevelPlayRewardedVideoListener() {
        return rewardedVideoListener;
    }

    public static void addImpressionDataListener(ImpressionDataListener listener) {
        IMPRESSION_LISTENERS.add(listener);
    }

    public static void removeImpressionDataListener(ImpressionDataListener listener) {
        IMPRESSION_LISTENERS.remove(listener);
    }

    public static void loadInterstitial() {
        MAIN.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("ironsource", "interstitial");
            if (creative == null) {
                if (interstitialListener != null) interstitialListener.onInterstitialAdLoadFailed(new IronSourceError(509, "No ads to show"));
                return;
            }
            interstitial = new Loaded(creative, new CreativePage(activity, creative.markup));
            if (interstitialListener != null) interstitialListener.onInterstitialAdReady();
        });
    }

    public static boolean isInterstitialReady() {
        return interstitial != null;
    }

    public static void showInterstitial() {
        final Loaded ad = interstitial;
        interstitial = null;
        if (ad == null) {
            MAIN.post(() -> {
                if (interstitialListener != null) interstitialListener.onInterstitialAdShowFailed(new IronSourceError(509, "No ads to show"));
            });
            return;
        }
        show(ad, new ControllerActivity.Shown() {
            @Override
            public CreativePage page() {
                return ad.page;
            }

            @Override
            public void opened() {
                if (interstitialListener != null) interstitialListener.onInterstitialAdOpened();
                if (interstitialListener != null) interstitialListener.onInterstitialAdShowSucceeded();
                impression("interstitial", ad);
            }

            @Override
            public void clicked() {
                if (interstitialListener != null) interstitialListener.onInterstitialAdClicked();
            }

            @Override
            public void completed() {
            }

            @Override
            public void closed() {
                if (interstitialListener != null) interstitialListener.onInterstitialAdClosed();
            }
        });
    }

    /**
     * Any call loads here, while ironSource loads rewarded videos on its own and accepts this call
     * only in manual-load mode, which reports through a different listener.
     */
    public static void loadRewardedVideo() {
        MAIN.post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("ironsource", "rewarded");
            if (creative == null) {
                if (rewardedVideoListener != null) rewardedVideoListener.onAdUnavailable();
                return;
            }
            rewarded = new Loaded(creative, new CreativePage(activity, creative.markup));
            if (rewardedVideoListener != null) rewardedVideoListener.onAdAvailable(adInfo("rewarded_video", rewarded));
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return rewarded != null;
    }

    public static void showRewardedVideo() {
        final Loaded ad = rewarded;
        rewarded = null;
        if (ad == null) {
            MAIN.post(() -> {
                if (rewardedVideoListener != null) rewardedVideoListener.onAdShowFailed(new IronSourceError(509, "No ads to show"), null);
            });
            return;
        }
        final AdInfo info = adInfo("rewarded_video", ad);
        // A fixed placement and reward are used here, while ironSource reports the placement and
        // reward configured for the app.
        final Placement placement = new Placement("DefaultRewardedVideo", "Virtual Item", 1);
        show(ad, new ControllerActivity.Shown() {
            @Override
            public CreativePage page() {
                return ad.page;
            }

            @Override
            public void opened() {
                if (rewardedVideoListener != null) rewardedVideoListener.onAdOpened(info);
                impression("rewarded_video", ad);
            }

            @Override
            public void clicked() {
                if (rewardedVideoListener != null) rewardedVideoListener.onAdClicked(placement, info);
            }

            @Override
            public void completed() {
                if (rewardedVideoListener != null) rewardedVideoListener.onAdRewarded(placement, info);
            }

            @Override
            public void closed() {
                if (rewardedVideoListener != null) rewardedVideoListener.onAdClosed(info);
            }
        });
    }

    public static IronSourceBannerLayout createBanner(Activity hostActivity) {
        return new IronSourceBannerLayout(hostActivity);
    }

    /** Loads the banner unit's creative into the layout, reports its impression and renders it (its resources requested). */
    public static void loadBanner(IronSourceBannerLayout banner) {
        loadBanner(banner, null);
    }

    /** As loadBanner(banner), for the named banner placement (null: the default one). */
    public static void loadBanner(IronSourceBannerLayout banner, String placementName) {
        banner.placementName = placementName;
        // One creative is served per call and never refreshed, while ironSource can refresh a
        // loaded banner on the interval set for it.
        MAIN.post(() -> {

            CreativeServer.Creative creative = CreativeServer.next("ironsource", "banner");
            if (creative == null) {
                if (banner.getBannerListener() != null) banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError(606, "No ads to show"));
                return;
            }
            Loaded ad = new Loaded(creative, new CreativePage(banner.getContext(), creative.markup));
            banner.response = ad.response;
            banner.removeAllViews();
            ad.page.setOnClickListener(v -> {
                if (banner.getBannerListener() != null) banner.getBannerListener().onBannerAdClicked();
            });
            banner.addView(ad.page);
            if (banner.getBannerListener() != null) banner.getBannerListener().onBannerAdLoaded();
            impression("banner", ad);
            ad.page.requestResources();
        });
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        // Only the views are removed here, so the same layout can be loaded again, while
        // ironSource's destroyBanner destroys the layout and a new one must be created.
        banner.removeAllViews();
    }

    private static void show(Loaded ad, ControllerActivity.Shown shown) {
        activity.startActivity(new Intent(activity, ControllerActivity.class).putExtra(ControllerActivity.EXTRA_AD_ID, ControllerActivity.register(shown)));
    }

    private static void impression(String adUnit, Loaded ad) {
        ImpressionData data;
        try {
            // This impression data holds only the ad unit, network and creative id, without the
            // revenue and other fields that ironSource's impression data carries.
            data = new ImpressionData(new JSONObject().put("adUnit", adUnit).put("adNetwork", "ironSource").put("creativeId", ad.creative.creativeId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        for (ImpressionDataListener listener : IMPRESSION_LISTENERS) listener.onImpressionSuccess(data);
    }

    private static AdInfo adInfo(String adUnit, Loaded ad) {
        return new AdInfo(adUnit, "ironSource", ad.creative.creativeId);
    }

    static String response(CreativeServer.Creative creative) {
        try {
            JSONObject bid = new JSONObject().put("crid", creative.creativeId).put("adm", creative.markup);
            String markup = new JSONObject().put("seatbid", new JSONObject().put("bid", new JSONArray().put(bid))).toString();
            return new JSONObject().put("adMarkup", URLEncoder.encode(markup, "utf-8")).toString();
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
