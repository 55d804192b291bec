/*
 * Registers and removes AppLovin MAX Unity ads with AppHarbr through the Unity plugin's ad
 * manager. Each method gets the manager from MaxSdkReferenceHolder and reads one of its private
 * maps, keyed by ad unit id, through MaxFieldReader. When that map can't be read, the method does
 * nothing. The create methods build an ad only when the map has no entry for the id, make the
 * manager its revenue and review listener, install the listener AppHarbr returns, and store the
 * ad; exceptions are swallowed. removeAd passes an existing ad to the matching AppHarbr remove
 * call.
 */
package unity.bridge.max;

import android.graphics.Point;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.unity.mediation.AHUnityMediators;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.ads.MaxAdView;
import com.lanlevio.mediation.ads.MaxInterstitialAd;
import com.lanlevio.mediation.ads.MaxRewardedAd;
import com.lanlevio.mediation.unity.MaxUnityAdManager;
import com.lanlevio.sdk.AppLovinSdk;
import com.unity3d.player.UnityPlayer;

import java.util.Map;

public final class MaxAdRegistry {

    /**
     * Other formats fall through with no action; a null format throws NullPointerException from
     * the switch.
     */
    public static void removeAd(AdFormat format, String adUnitId) {
        switch (format) {
            case BANNER:
                // The field name must match the plugin's own field; if it doesn't, readField
                // returns null and the removal is silently skipped.
                Map<String, MaxAdView> adViews = (Map<String, MaxAdView>) MaxFieldReader.readField(MaxSdkReferenceHolder.getInstance().getAdManager(), "mAdViews");
                if (adViews != null) {
                    MaxAdView adView = adViews.get(adUnitId);
                    if (adView != null) {
                        AppHarbr.removeBannerView(adView);
                    }
                }
                break;
            case INTERSTITIAL:
                // Same lookup as for banners, against the interstitial map.
                Map<String, MaxInterstitialAd> interstitialAds = (Map<String, MaxInterstitialAd>) MaxFieldReader.readField(MaxSdkReferenceHolder.getInstance().getAdManager(), "mInterstitials");
                if (interstitialAds != null) {
                    MaxInterstitialAd maxInterstitialAd = interstitialAds.get(adUnitId);
                    if (maxInterstitialAd != null) {
                        AppHarbr.removeInterstitial(maxInterstitialAd);
                    }
                }
                break;
            case REWARDED:
                // Same lookup again, against the rewarded-ad map.
                Map<String, MaxRewardedAd> rewardedAds = (Map<String, MaxRewardedAd>) MaxFieldReader.readField(MaxSdkReferenceHolder.getInstance().getAdManager(), "mRewardedAds");
                if (rewardedAds != null) {
                    MaxRewardedAd rewardedAd = rewardedAds.get(adUnitId);
                    if (rewardedAd != null) {
                        AppHarbr.removeRewardedAd(rewardedAd);
                    }
                }
                break;
        }
    }

    @SuppressWarnings({"unchecked"})
    public static void createInterstitial(String adUnitId) {
        // The manager is fetched once for the map, but fetched again for each listener call below.
        MaxUnityAdManager currentManager = MaxSdkReferenceHolder.getInstance().getAdManager();
        Map<String, MaxInterstitialAd> interstitialAds = (Map<String, MaxInterstitialAd>) MaxFieldReader.readField(currentManager, "mInterstitials");
        if (interstitialAds != null) {
            try {
                MaxInterstitialAd maxInterstitialAd = interstitialAds.get(adUnitId);
                if (maxInterstitialAd == null) {
                    // The SDK is null when the holder never loaded it or it was collected, and is
                    // passed on as is.
                    AppLovinSdk sdk = MaxSdkReferenceHolder.getInstance().sdkRef != null ? MaxSdkReferenceHolder.getInstance().sdkRef.get() : null;
                    maxInterstitialAd = new MaxInterstitialAd(adUnitId, sdk, UnityPlayer.currentActivity);
                    maxInterstitialAd.setRevenueListener(MaxSdkReferenceHolder.getInstance().getAdManager());
                    maxInterstitialAd.setAdReviewListener(MaxSdkReferenceHolder.getInstance().getAdManager());
                    // The listener returned by addInterstitial, which receives the manager and the
                    // Unity analyze setting, becomes the ad's listener.
                    maxInterstitialAd.setListener(
                            AppHarbr.addInterstitial(
                                    AdSdk.MAX,
                                    maxInterstitialAd,
                                    MaxSdkReferenceHolder.getInstance().getAdManager(),
                                    AHUnityMediators.ahAnalyze
                            ));
                    // Stored only after every setup step succeeds, so a throw leaves no entry and
                    // the next call builds the ad again.
                    interstitialAds.put(adUnitId, maxInterstitialAd);
                }
            } catch (Exception ignored) {
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    public static void createBannerView(String adUnitId, MaxAdFormat maxAdFormat, String position, Point offsets) {
        MaxUnityAdManager currentManager = MaxSdkReferenceHolder.getInstance().getAdManager();

        Map<String, MaxAdView> adViews = (Map<String, MaxAdView>) MaxFieldReader.readField(currentManager, "mAdViews");
        if (adViews != null) {

            // Both the position and offset maps are required; if either can't be read, nothing is
            // created.
            Map<String, String> adViewPositions = (Map<String, String>) MaxFieldReader.readField(currentManager, "mAdViewPositions");
            if (adViewPositions == null) {
                return;
            }

            Map<String, Point> adViewOffsets = (Map<String, Point>) MaxFieldReader.readField(currentManager, "mAdViewOffsets");
            if (adViewOffsets == null) {
                return;
            }

            try {
                MaxAdView maxAdView = adViews.get(adUnitId);
                if (maxAdView == null) {
                    // The SDK reference may be null here, just as in createInterstitial.
                    AppLovinSdk sdk = MaxSdkReferenceHolder.getInstance().sdkRef != null ? MaxSdkReferenceHolder.getInstance().sdkRef.get() : null;
                    maxAdView = new MaxAdView(adUnitId, maxAdFormat, sdk, UnityPlayer.currentActivity);
                    maxAdView.setRevenueListener(MaxSdkReferenceHolder.getInstance().getAdManager());
                    maxAdView.setAdReviewListener(MaxSdkReferenceHolder.getInstance().getAdManager());
                    // Lets auto-refresh be paused without delay.
                    maxAdView.setExtraParameter("allow_pause_auto_refresh_immediately", "true");

                    // Position and offset are recorded before the view reaches adViews. If a later
                    // step throws, they are removed again.
                    adViewPositions.put(adUnitId, position);
                    // Offsets are keyed by the same ad unit id as the position.
                    adViewOffsets.put(adUnitId, offsets);
                    maxAdView.setListener(
                            AppHarbr.addBannerView(
                                    AdSdk.MAX,
                                    maxAdView,
                                    MaxSdkReferenceHolder.getInstance().getAdManager(),
                                    AHUnityMediators.ahAnalyze
                            ));
                    // Added last, so a view only appears in adViews once its listener is in place.
                    adViews.put(adUnitId, maxAdView);
                }
            } catch (Exception ignored) {
                adViewPositions.remove(adUnitId);
                adViewOffsets.remove(adUnitId);
            }
        }
    }

    @SuppressWarnings({"unchecked"})
    public static void createRewardedAd(String adUnitId) {
        // Same flow as createInterstitial, against the rewarded-ad map.
        MaxUnityAdManager currentManager = MaxSdkReferenceHolder.getInstance().getAdManager();
        Map<String, MaxRewardedAd> rewardedAds = (Map<String, MaxRewardedAd>) MaxFieldReader.readField(currentManager, "mRewardedAds");
        if (rewardedAds != null) {
            try {
                MaxRewardedAd rewardedAd = rewardedAds.get(adUnitId);
                if (rewardedAd == null) {
                    AppLovinSdk sdk = MaxSdkReferenceHolder.getInstance().sdkRef != null ? MaxSdkReferenceHolder.getInstance().sdkRef.get() : null;
                    // Obtained through the getInstance factory rather than a constructor.
                    rewardedAd = MaxRewardedAd.getInstance(adUnitId, sdk, UnityPlayer.currentActivity);
                    rewardedAd.setRevenueListener(MaxSdkReferenceHolder.getInstance().getAdManager());
                    rewardedAd.setAdReviewListener(MaxSdkReferenceHolder.getInstance().getAdManager());
                    rewardedAd.setListener(
                            AppHarbr.addRewardedAd(
                                    AdSdk.MAX,
                                    rewardedAd,
                                    MaxSdkReferenceHolder.getInstance().getAdManager(),
                                    AHUnityMediators.ahAnalyze
                            ));
                    // As with interstitials, stored only after setup succeeds.
                    rewardedAds.put(adUnitId, rewardedAd);
                }
            } catch (Exception ignored) {
            }
        }
    }
}
