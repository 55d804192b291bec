/*
 * Connects the mediation framework's adapter interfaces to the Adn SDK for interstitial and
 * rewarded fullscreen ads and for bid-token signal collection. SDK initialization is started at
 * most once per process, guarded by a static flag, and its mapped status is cached in a static
 * field that every later initialize caller receives. Each load first pushes the privacy flags to
 * the SDK, then creates a new SDK ad instance bound to an inner listener that turns SDK callbacks
 * into framework listener calls and error codes. Each show method checks the stored instance
 * before showing it, and onDestroy detaches and releases both instances.
 */
package com.lanlevio.mediation.adapters;

import android.app.Activity;

import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.adapter.MaxAdapter;
import com.lanlevio.mediation.adapter.MaxAdapterError;
import com.lanlevio.mediation.adapter.MaxInterstitialAdapter;
import com.lanlevio.mediation.adapter.MaxRewardedAdapter;
import com.lanlevio.mediation.adapter.MaxSignalProvider;
import com.lanlevio.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters;
import com.lanlevio.sdk.AppLovinSdk;
import com.lanlevio.sdk.AppLovinSdkUtils;

import io.voodoo.adn.sdk.open.AdnAd;
import io.voodoo.adn.sdk.open.AdnAdError;
import io.voodoo.adn.sdk.open.AdnAdPlacement;
import io.voodoo.adn.sdk.open.AdnAdRequest;
import io.voodoo.adn.sdk.open.AdnBidTokenCallback;
import io.voodoo.adn.sdk.open.AdnFullscreenAd;
import io.voodoo.adn.sdk.open.AdnFullscreenAdListener;
import io.voodoo.adn.sdk.open.AdnInitializationCallback;
import io.voodoo.adn.sdk.open.AdnInitializationStatus;
import io.voodoo.adn.sdk.open.AdnMediationType;
import io.voodoo.adn.sdk.open.AdnSdk;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An instance holds at most one interstitial and one rewarded ad at a time; each load overwrites
 * the matching field, so show always acts on the most recent load.
 */
public class AdnMediationAdapter
        extends MediationAdapterBase
        implements MaxSignalProvider, MaxInterstitialAdapter, MaxRewardedAdapter {

    /**
     * Shared by all adapter instances: compareAndSet lets only the first initialize call start SDK
     * initialization. Nothing here resets it, so the flag stays set even when initialization
     * fails.
     */
    private final static AtomicBoolean INITIALIZED = new AtomicBoolean();

    /**
     * Shared across instances; null until the first initialize call, then INITIALIZING until the
     * SDK callback replaces it with the mapped result.
     */
    private static MaxAdapter.InitializationStatus initStatus;

    /**
     * Set by loadInterstitialAd, read by showInterstitialAd and cleared by onDestroy; null means
     * no ad has been loaded since creation or destruction.
     */
    private AdnFullscreenAd interstitialAd;
    private AdnFullscreenAd rewardedAd;

    public AdnMediationAdapter(AppLovinSdk sdk) {
        super(sdk);
    }

    /**
     * Only INTERSTITIAL and REWARDED map to a placement; any other format, null included, yields
     * null, which collectSignal reports as an unsupported format.
     */
    private AdnAdPlacement toAdnAdFormat(MaxAdFormat format) {
        if (MaxAdFormat.INTERSTITIAL == format) {
            return AdnAdPlacement.INTERSTITIAL;
        } else if (MaxAdFormat.REWARDED == format) {
            return AdnAdPlacement.REWARDED;
        }
        return null;
    }

    /**
     * Each listed SDK error maps to the framework error of the same name, e.g. NO_FILL becomes
     * MaxAdapterError.NO_FILL; any other value becomes UNSPECIFIED. The argument must not be null,
     * since switching on a null enum throws NullPointerException.
     */
    private MaxAdapterError toMaxError(AdnAdError error) {
        final MaxAdapterError adapterError;
        switch (error) {
            case NO_CONNECTION:
                adapterError = MaxAdapterError.NO_CONNECTION;
                break;
            case TIMEOUT:
                adapterError = MaxAdapterError.TIMEOUT;
                break;
            case BAD_REQUEST:
                adapterError = MaxAdapterError.BAD_REQUEST;
                break;
            case SERVER_ERROR:
                adapterError = MaxAdapterError.SERVER_ERROR;
                break;
            case NO_FILL:
                adapterError = MaxAdapterError.NO_FILL;
                break;
            case AD_EXPIRED:
                adapterError = MaxAdapterError.AD_EXPIRED;
                break;
            case INTERNAL_ERROR:
                adapterError = MaxAdapterError.INTERNAL_ERROR;
                break;
            default:
                adapterError = MaxAdapterError.UNSPECIFIED;
                break;
        }
        return adapterError;
    }

    /**
     * Maps SDK init states one-to-one by name; any unlisted state becomes INITIALIZED_UNKNOWN. As
     * with toMaxError, a null status throws NullPointerException.
     */
    private MaxAdapter.InitializationStatus toMaxInitStatus(AdnInitializationStatus status) {
        final MaxAdapter.InitializationStatus initStatus;
        switch (status) {
            case NOT_INITIALIZED:
                initStatus = MaxAdapter.InitializationStatus.NOT_INITIALIZED;
                break;
            case INITIALIZING:
                initStatus = MaxAdapter.InitializationStatus.INITIALIZING;
                break;
            case INITIALIZED_SUCCESS:
                initStatus = MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS;
                break;
            case INITIALIZED_FAILURE:
                initStatus = MaxAdapter.InitializationStatus.INITIALIZED_FAILURE;
                break;
            default:
                initStatus = MaxAdapter.InitializationStatus.INITIALIZED_UNKNOWN;
                break;
        }
        return initStatus;
    }

    /**
     * A null flag means the parameters do not carry that setting, so the SDK setter is skipped for
     * it. The setters are static, so the values apply SDK-wide rather than to a single ad.
     */
    private void updatePrivacySettings(MaxAdapterParameters parameters) {
        final Boolean isAgeRestrictedUser = parameters.isAgeRestrictedUser();
        if (isAgeRestrictedUser != null) {
            AdnSdk.setIsAgeRestrictedUser(isAgeRestrictedUser);
        }

        final Boolean hasUserConsent = parameters.hasUserConsent();
        if (hasUserConsent != null) {
            AdnSdk.setHasUserConsent(hasUserConsent);
        }
    }

    // ----------------------------------------------
    // MaxSignalProvider

    @Override
    public void collectSignal(MaxAdapterSignalCollectionParameters parameters, Activity activity, MaxSignalCollectionListener signalListener) {
        // Unsupported formats fail at once, before privacy settings are touched or any token is
        // requested.
        final AdnAdPlacement placement = toAdnAdFormat(parameters.getAdFormat());
        if (placement != null) {
            log("Collecting signal...");
            // Privacy flags are pushed before the token request so they are in effect when the SDK
            // builds the token.
            updatePrivacySettings(parameters);

            final AdnMediationAdapter adapter = this;
            AdnSdk.getBidToken(placement, new AdnBidTokenCallback() {
                @Override
                public void onComplete(String token) {
                    adapter.log("Signal collection complete");
                    // The token is forwarded exactly as the SDK delivers it; the callback used
                    // here has only a completion method, so a supported format never produces a
                    // failure report.
                    signalListener.onSignalCollected(token);
                }
            });
        } else {
            signalListener.onSignalCollectionFailed("Signal collection failed: not implemented Ad format");
        }
    }

    // ----------------------------------------------
    // MaxAdapter

    @Override
    public String getAdapterVersion() {
        return "2.6.6.1";
    }

    @Override
    public String getSdkVersion() {
        // Read from the SDK at call time, unlike the fixed adapter version string above.
        return AdnSdk.getVersion();
    }

    @Override
    public void initialize(MaxAdapterInitializationParameters params, Activity activity, MaxAdapter.OnCompletionListener completionListener) {
        // Exactly one caller flips the flag from false to true and starts initialization; every
        // other caller goes to the else branch and gets the cached status.
        if (INITIALIZED.compareAndSet(false, true)) {
            // Set before the SDK call so a second caller arriving before the SDK callback reports
            // INITIALIZING instead of null.
            initStatus = MaxAdapter.InitializationStatus.INITIALIZING;

            log("Initializing Adn SDK");
            updatePrivacySettings(params);

            final AdnMediationAdapter adapter = this;
            // Initialization uses the application context, not the activity. The callback stores
            // the mapped status for later callers, then reports it with a null message.
            AdnSdk.initialize(getApplicationContext(), AdnMediationType.MAX_ADS, new AdnInitializationCallback() {
                @Override
                public void onCompletion(AdnInitializationStatus status) {
                    initStatus = adapter.toMaxInitStatus(status);
                    adapter.log("Adn SDK initialization : " + status);
                    completionListener.onCompletion(initStatus, null);
                }
            });
        } else {
            log("Adn SDK already initialized");
            // If the first initialization is still running, this caller receives INITIALIZING and
            // is not called back again when it finishes.
            completionListener.onCompletion(initStatus, null);
        }
    }

    // ----------------------------------------------
    // MaxInterstitialAdapter

    @Override
    public void loadInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        final String bid = parameters.getBidResponse();
        final String placementId = parameters.getThirdPartyAdPlacementId();
        // The "bidding" label appears only when the bid string is valid, but the request below is
        // a bid request either way, built from whatever bid string is present.
        log("Loading " + (AppLovinSdkUtils.isValidString(bid) ? "bidding " : "") + "interstitial ad for placement: " + placementId + "...");

        updatePrivacySettings(parameters);

        // Each load builds a new SDK instance with its own listener; the outcome arrives
        // asynchronously through InterstitialAdListener.
        interstitialAd = AdnSdk.getInterstitialAdInstance(activity, new InterstitialAdListener(parameters, listener));
        interstitialAd.load(AdnAdRequest.bidRequest(placementId, bid));
    }

    @Override
    public void showInterstitialAd(MaxAdapterResponseParameters parameters, Activity activity, MaxInterstitialAdapterListener listener) {
        final String placementId = parameters.getThirdPartyAdPlacementId();
        log("Showing interstitial ad: " + placementId + "...");

        // Checks run in order: missing ad, expired ad, ad not ready. Expiry reports AD_EXPIRED,
        // and the other two report code -4205 with the "Ad Display Failed" message. This listener
        // only receives these early failures; later display callbacks go to the listener given at
        // load time.
        if (interstitialAd == null) {
            log("Unable to show interstitial for " + placementId + ": ad is null");
            listener.onInterstitialAdDisplayFailed(new MaxAdapterError(-4205, "Ad Display Failed"));
            return;
        }

        if (interstitialAd.isExpired()) {
            log("Unable to show interstitial for " + placementId + ": ad expired");
            listener.onInterstitialAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
            return;
        }

        if (!interstitialAd.canShow()) {
            log("Unable to show interstitial for " + placementId + ": ad not ready");
            listener.onInterstitialAdDisplayFailed(new MaxAdapterError(-4205, "Ad Display Failed"));
            return;
        }

        // Display success or failure is reported later through InterstitialAdListener, not by this
        // method.
        interstitialAd.show();
    }

    // ----------------------------------------------
    // MaxRewardedAdapter

    @Override
    public void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        final String bid = parameters.getBidResponse();
        final String placementId = parameters.getThirdPartyAdPlacementId();
        log("Loading " + (AppLovinSdkUtils.isValidString(bid) ? "bidding " : "") + "rewarded ad for placement: " + placementId + "...");

        updatePrivacySettings(parameters);

        // As for interstitials, a new instance and listener replace the previous rewarded ad on
        // every load.
        rewardedAd = AdnSdk.getRewardedAdInstance(activity, new RewardedAdListener(parameters, listener));
        rewardedAd.load(AdnAdRequest.bidRequest(placementId, bid));
    }

    @Override
    public void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener) {
        final String placementId = parameters.getThirdPartyAdPlacementId();
        log("Showing rewarded ad: " + placementId + "...");

        if (rewardedAd == null) {
            log("Unable to show rewarded for " + placementId + ": ad is null");
            listener.onRewardedAdDisplayFailed(new MaxAdapterError(-4205, "Ad Display Failed"));
            return;
        }

        if (rewardedAd.isExpired()) {
            log("Unable to show rewarded for " + placementId + ": ad expired");
            listener.onRewardedAdDisplayFailed(MaxAdapterError.AD_EXPIRED);
            return;
        }

        if (!rewardedAd.canShow()) {
            log("Unable to show rewarded for " + placementId + ": ad not ready");
            listener.onRewardedAdDisplayFailed(new MaxAdapterError(-4205, "Ad Display Failed"));
            return;
        }

        // The reward is configured only after every check has passed, just before the ad is shown.
        configureReward(parameters);
        rewardedAd.show();
    }

    @Override
    public void onDestroy() {
        // Clean up interstitial
        if (interstitialAd != null) {
            // Each ad is detached from its listener, destroyed and then nulled, in that order, so
            // a later show call takes the ad-is-null path.
            interstitialAd.setListener(null);
            interstitialAd.destroy();
            interstitialAd = null;
        }

        // Clean up rewarded
        if (rewardedAd != null) {
            rewardedAd.setListener(null);
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    // ----------------------------------------------
    // Helper classes

    private class InterstitialAdListener implements AdnFullscreenAdListener {

        /**
         * The outer instance, used for logging and for mapping SDK errors.
         */
        private final AdnMediationAdapter adapter = AdnMediationAdapter.this;

        private final MaxInterstitialAdapterListener listener;

        private final String placementId;

        public InterstitialAdListener(MaxAdapterResponseParameters parameters, MaxInterstitialAdapterListener listener) {
            // The placement id is captured once at construction and used only in log messages.
            this.placementId = parameters.getThirdPartyAdPlacementId();
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(AdnAd ad) {
            adapter.log("Interstitial ad loaded: " + placementId);
            listener.onInterstitialAdLoaded();
        }

        @Override
        public void onAdShown(AdnAd ad) {
            adapter.log("Interstitial ad shown: " + placementId);
        }

        /**
         * The framework's displayed event fires on the SDK impression, not on onAdShown, which
         * only logs.
         */
        @Override
        public void onAdImpression(AdnAd ad) {
            adapter.log("Interstitial ad impression recorded: " + placementId);
            listener.onInterstitialAdDisplayed();
        }

        @Override
        public void onAdClicked(AdnAd ad) {
            adapter.log("Interstitial ad clicked: " + placementId);
            listener.onInterstitialAdClicked();
        }

        @Override
        public void onAdClosed(AdnAd ad) {
            adapter.log("Interstitial ad closed: " + placementId);
            listener.onInterstitialAdHidden();
        }

        @Override
        public void onAdRewarded(AdnAd ad) {
            // NOT APPLICABLE
        }

        @Override
        public void onAdLoadFailed(AdnAd ignored, AdnAdError error) {
            // The SDK's ad argument is not used; only the error is mapped and forwarded.
            final MaxAdapterError adapterError = adapter.toMaxError(error);
            adapter.log("Interstitial ad " + placementId + " failed to load with error (" + adapterError + ")");
            listener.onInterstitialAdLoadFailed(adapterError);
        }

        @Override
        public void onAdShowFailed(AdnAd ignored, AdnAdError error) {
            final MaxAdapterError adapterError = adapter.toMaxError(error);
            adapter.log("Interstitial ad " + placementId + " failed to show with error (" + adapterError + ")");
            listener.onInterstitialAdDisplayFailed(adapterError);
        }

        /**
         * Expiry is only logged here; no framework callback is made, so the load-time listener is
         * not told about it.
         */
        @Override
        public void onAdExpired(AdnAd ad) {
            adapter.log("Interstitial ad expired: " + placementId);
        }
    }

    /**
     * Mirrors InterstitialAdListener but adds reward tracking: onAdRewarded records that the
     * reward was earned, and onAdClosed acts on it.
     */
    private class RewardedAdListener implements AdnFullscreenAdListener {

        private final AdnMediationAdapter adapter = AdnMediationAdapter.this;

        private final MaxRewardedAdapterListener listener;

        private final String placementId;

        /**
         * Starts false and is only ever set to true; each load creates a fresh listener, so the
         * value covers a single loaded ad.
         */
        private boolean hasGrantedReward;

        public RewardedAdListener(MaxAdapterResponseParameters parameters, MaxRewardedAdapterListener listener) {
            this.placementId = parameters.getThirdPartyAdPlacementId();
            this.listener = listener;
        }

        @Override
        public void onAdLoaded(AdnAd ad) {
            adapter.log("Rewarded ad loaded: " + placementId);
            listener.onRewardedAdLoaded();
        }

        @Override
        public void onAdShown(AdnAd ad) {
            adapter.log("Rewarded ad shown: " + placementId);
        }

        @Override
        public void onAdImpression(AdnAd ad) {
            adapter.log("Rewarded ad impression recorded: " + placementId);
            // A single SDK impression produces two framework events: displayed, then video
            // started.
            listener.onRewardedAdDisplayed();
            listener.onRewardedAdVideoStarted();
        }

        @Override
        public void onAdClicked(AdnAd ad) {
            adapter.log("Rewarded ad clicked: " + placementId);
            listener.onRewardedAdClicked();
        }

        @Override
        public void onAdClosed(AdnAd ad) {
            adapter.log("Rewarded ad closed: " + placementId);
            // On close the order is: video completed, reward if earned or if the base class forces
            // it, then hidden. For example, if the user closes before onAdRewarded fires,
            // hasGrantedReward is false and a reward is sent only when shouldAlwaysRewardUser
            // returns true.
            listener.onRewardedAdVideoCompleted();
            if (hasGrantedReward || adapter.shouldAlwaysRewardUser()) {
                final MaxReward reward = adapter.getReward();
                adapter.log("Rewarded user with reward: " + reward);
                listener.onUserRewarded(reward);
            }
            listener.onRewardedAdHidden();
        }

        @Override
        public void onAdRewarded(AdnAd ad) {
            // Only records the grant; the reward itself is delivered in onAdClosed so it precedes
            // the hidden event.
            adapter.log("Rewarded ad should grant reward: " + placementId);
            hasGrantedReward = true;
        }

        @Override
        public void onAdLoadFailed(AdnAd ignored, AdnAdError error) {
            final MaxAdapterError adapterError = adapter.toMaxError(error);
            adapter.log("Rewarded ad " + placementId + " failed to load with error (" + adapterError + ")");
            listener.onRewardedAdLoadFailed(adapterError);
        }

        @Override
        public void onAdShowFailed(AdnAd ignored, AdnAdError error) {
            // A show failure reported by the SDK after show() was called goes to the load-time
            // listener, not to the one passed to showRewardedAd.
            final MaxAdapterError adapterError = adapter.toMaxError(error);
            adapter.log("Rewarded ad " + placementId + " failed to show with error (" + adapterError + ")");
            listener.onRewardedAdDisplayFailed(adapterError);
        }

        @Override
        public void onAdExpired(AdnAd ad) {
            adapter.log("Rewarded ad expired: " + placementId);
        }
    }
}
