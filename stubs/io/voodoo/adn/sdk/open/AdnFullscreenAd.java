// Stand-in for the Adn SDK's full-screen ad (interstitial or rewarded).
package io.voodoo.adn.sdk.open;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import standin.ads.AdScreen;

/**
 * One ad: loaded once, shown once, expired an hour after loading.
 */
public class AdnFullscreenAd {
    static final long EXPIRY_MILLIS = 60 * 60 * 1000L;

    private final AdnAdPlacement placement;
    private final Activity activity;
    private AdnFullscreenAdListener listener;
    private AdnAd ad;
    private long loadedAt;
    private boolean shown;

    AdnFullscreenAd(AdnAdPlacement placement, Activity activity, AdnFullscreenAdListener listener) {
        this.placement = placement;
        this.activity = activity;
        this.listener = listener;
    }

    public void setListener(AdnFullscreenAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fails with INTERNAL_ERROR before the SDK is initialized, with BAD_REQUEST for an empty placement id or a bid
     * that is no token of this SDK for this kind of ad.
     */
    public void load(AdnAdRequest request) {
        AdnSdk.MAIN.post(() -> {
            final AdnAd requested = new AdnAd(request.placementId, null);
            if (!AdnSdk.isInitialized()) {
                if (listener != null) listener.onAdLoadFailed(requested, AdnAdError.INTERNAL_ERROR);
            } else if (TextUtils.isEmpty(request.placementId)
                    || (!TextUtils.isEmpty(request.bid) && AdnSdk.placementOfToken(request.bid) != placement)) {
                if (listener != null) listener.onAdLoadFailed(requested, AdnAdError.BAD_REQUEST);
            } else {
                ad = new AdnAd(request.placementId, request.placementId + "-" + SystemClock.elapsedRealtime());
                loadedAt = SystemClock.elapsedRealtime();
                if (listener != null) listener.onAdLoaded(ad);
            }
        });
    }

    public boolean isExpired() {
        return ad != null && SystemClock.elapsedRealtime() - loadedAt > EXPIRY_MILLIS;
    }

    public boolean canShow() {
        return ad != null && !shown && !isExpired();
    }

    /**
     * Shown and impression on show, click on a tap, rewarded when a rewarded ad has played to the end, closed when
     * the user closes it.
     */
    public void show() {
        if (!canShow()) {
            if (listener != null) listener.onAdShowFailed(ad, ad == null ? AdnAdError.NO_FILL : isExpired() ? AdnAdError.AD_EXPIRED : AdnAdError.INTERNAL_ERROR);
            return;
        }
        shown = true;
        final AdnAd shownAd = ad;
        AdScreen.show(activity, "Adn ad " + shownAd, new AdScreen.Events() {
            @Override
            public void onShown() {
                if (listener != null) {
                    listener.onAdShown(shownAd);
                    listener.onAdImpression(shownAd);
                }
            }

            @Override
            public void onClicked() {
                if (listener != null) listener.onAdClicked(shownAd);
            }

            @Override
            public void onCompleted() {
                if (listener != null && placement == AdnAdPlacement.REWARDED) listener.onAdRewarded(shownAd);
            }

            @Override
            public void onClosed() {
                if (listener != null) listener.onAdClosed(shownAd);
            }
        });
    }

    public void destroy() {
        ad = null;
        listener = null;
    }
}
