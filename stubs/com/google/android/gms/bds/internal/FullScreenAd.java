// Stand-in for the Google mobile ads SDK's full-screen ad engine, shared by its interstitial, rewarded and rewarded interstitial ads.
package com.google.android.gms.bds.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Handler;
import android.webkit.WebView;

import com.google.android.gms.bds.AdActivity;
import com.google.android.gms.bds.AdError;
import com.google.android.gms.bds.AdLoadCallback;
import com.google.android.gms.bds.FullScreenContentCallback;
import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.OnUserEarnedRewardListener;
import com.google.android.gms.bds.ResponseInfo;
import com.google.android.gms.bds.rewarded.RewardItem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import standin.ads.CreativePage;

/**
 * The loaded creative in a WebView; show() starts AdActivity, which shows it; closing the activity dismisses the ad
 * and, for rewarded formats, earns the reward. An ad shows once. A creative filled by a mediation adapter
 * (MediatedAd) is shown by that adapter, which reports the ad's events.
 */
public class FullScreenAd {
    public static final String EXTRA_AD_ID = "com.google.android.gms.bds.ad_id";

    /** How long after display the creative's resources are requested, as a WebView needs time to render. */
    static final long RENDER_DELAY_MILLIS = 1000;

    private static final AtomicInteger IDS = new AtomicInteger();
    private static final Map<Integer, FullScreenAd> SHOWING = new ConcurrentHashMap<>();

    private final String adUnitId;
    private final AdServer.Creative creative;
    private final ResponseInfo responseInfo;
    private final CreativePage webView;
    private final MediatedAd mediatedAd;
    private FullScreenContentCallback callback;
    private OnUserEarnedRewardListener rewardListener;
    /** What a rewarded format earns when its activity closes. */
    private final RewardItem reward = new RewardItem() {
        @Override
        public int getAmount() {
            return 1;
        }

        @Override
        public String getType() {
            return "coins";
        }
    };
    private boolean shown;

    protected FullScreenAd(Context context, String adUnitId, AdServer.Creative creative) {
        this.adUnitId = adUnitId;
        this.creative = creative;
        this.responseInfo = creative.responseInfo();
        this.webView = new CreativePage(context, creative.content);
        this.mediatedAd = MediatedAd.forCreative(context, creative);
    }

    /**
     * Answers the load on the main thread, as the SDK does: the ad made by create, or no fill.
     */
    protected static <T extends FullScreenAd> void load(Context context, String adUnitId, AdLoadCallback<? super T> loadCallback,
                                                       Function<AdServer.Creative, T> create) {
        AdServer.Creative creative = AdServer.next(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (creative == null) {
                loadCallback.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.", AdError.DOMAIN));
            } else {
                loadCallback.onAdLoaded(create.apply(creative));
            }
        });
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void showAd(Activity activity, OnUserEarnedRewardListener rewardListener) {
        if (shown) {
            if (callback != null) callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", AdError.DOMAIN));
            return;
        }
        shown = true;
        this.rewardListener = rewardListener;
        if (mediatedAd != null) {
            mediatedAd.show(activity, this);
            return;
        }
        int id = IDS.incrementAndGet();
        SHOWING.put(id, this);
        activity.startActivity(new Intent(activity, AdActivity.class).putExtra(EXTRA_AD_ID, id));
    }

    public static FullScreenAd forActivity(int id) {
        return SHOWING.get(id);
    }

    public WebView onActivityCreated() {
        return webView;
    }

    public void onActivityShown() {
        if (callback != null) {
            callback.onAdShowedFullScreenContent();
            callback.onAdImpression();
        }
        new Handler(Looper.getMainLooper()).postDelayed(webView::requestResources, RENDER_DELAY_MILLIS);
    }

    public void onActivityClicked() {
        if (callback != null) callback.onAdClicked();
    }

    /**
     * The activity is gone (closed by the user or finished by anyone else): a rewarded ad's reward is earned, then
     * the ad is dismissed.
     */
    public void onActivityDestroyed(int id) {
        SHOWING.remove(id);
        onRewardEarned();
        onDismissed();
    }

    public void onRewardEarned() {
        if (rewardListener != null) rewardListener.onUserEarnedReward(reward);
    }

    public void onDismissed() {
        if (callback != null) callback.onAdDismissedFullScreenContent();
    }
}
