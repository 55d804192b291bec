// Stand-in for the mediation SDK's Vungle network adapter: it loads the Vungle ad of the ad unit's placement and shows it for the mediation SDK.
package com.lanlevio.mediation.adapters;

import android.app.Activity;

import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.adapter.MaxAdViewAdapter;
import com.lanlevio.mediation.adapter.MaxAdapterError;
import com.lanlevio.mediation.adapter.MaxInterstitialAdapter;
import com.lanlevio.mediation.adapter.MaxNativeAdAdapter;
import com.lanlevio.mediation.adapter.MaxRewardedAdapter;
import com.lanlevio.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.lanlevio.mediation.nativeAds.MaxNativeAd;
import com.lanlevio.sdk.AppLovinSdk;
import com.wungle.ads.BannerAd;
import com.wungle.ads.BaseAd;
import com.wungle.ads.BaseAdListener;
import com.wungle.ads.BuildConfig;
import com.wungle.ads.InterstitialAd;
import com.wungle.ads.NativeAd;
import com.wungle.ads.RewardedAd;

/** Each format's last loaded ad is kept until it is shown or the adapter destroyed. */
public class VungleMediationAdapter extends MediationAdapterBase
        implements MaxInterstitialAdapter, MaxRewardedAdapter, MaxAdViewAdapter, MaxNativeAdAdapter
{
    private InterstitialAd interstitialAd;
    private RewardedAd     rewardedAd;
    private BannerAd       bannerAd;
    private NativeAd       nativeAd;

    public VungleMediationAdapter(final AppLovinSdk sdk)
    {
        super( sdk );
    }

    @Override
    public String getAdapterVersion()
    {
        return BuildConfig.VERSION_NAME + ".0";
    }

    @Override
    public String getSdkVersion()
    {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public void initialize(final MaxAdapterInitializationParameters parameters, final Activity activity, final OnCompletionListener onCompletionListener)
    {
        // Success is reported at once without initializing the network SDK, unlike the public
        // adapter, which initializes it with the app id from the server parameters.
        onCompletionListener.onCompletion( InitializationStatus.INITIALIZED_SUCCESS, null );
    }

    @Override
    public void onDestroy()
    {
        interstitialAd = null;
        rewardedAd = null;
        bannerAd = null;
        nativeAd = null;
    }

    @Override
    public void loadInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener)
    {
        interstitialAd = new InterstitialAd( activity, parameters.getThirdPartyAdPlacementId() );
        interstitialAd.setAdListener( new Listener()
        {
            public void onAdLoaded(final BaseAd ad) { listener.onInterstitialAdLoaded(); }

            public void onAdFailedToLoad(final BaseAd ad, final String error) { listener.onInterstitialAdLoadFailed( MaxAdapterError.NO_FILL ); }

            public void onAdImpression(final BaseAd ad) { listener.onInterstitialAdDisplayed(); }

            public void onAdClicked(final BaseAd ad) { listener.onInterstitialAdClicked(); }

            public void onAdEnd(final BaseAd ad) { listener.onInterstitialAdHidden(); }
        } );
        interstitialAd.load();
    }

    @Override
    public void showInterstitialAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxInterstitialAdapterListener listener)
    {
        // Plays without checking that the ad can play; the public adapter reports a display
        // failure when it cannot.
        interstitialAd.play();
    }

    @Override
    public void loadRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener)
    {
        rewardedAd = new RewardedAd( activity, parameters.getThirdPartyAdPlacementId() );
        rewardedAd.setAdListener( new RewardedAd.RewardedAdListener()
        {
            public void onAdLoaded(final BaseAd ad) { listener.onRewardedAdLoaded(); }

            public void onAdFailedToLoad(final BaseAd ad, final String error) { listener.onRewardedAdLoadFailed( MaxAdapterError.NO_FILL ); }

            public void onAdImpression(final BaseAd ad)
            {
                listener.onRewardedAdDisplayed();
                listener.onRewardedAdVideoStarted();
            }

            public void onAdClicked(final BaseAd ad) { listener.onRewardedAdClicked(); }

            public void onAdRewarded(final BaseAd ad)
            {
                listener.onRewardedAdVideoCompleted();
                // The reward is granted as soon as the network reports it, and
                // shouldAlwaysRewardUser is never consulted; the public adapter grants it when the
                // ad is hidden, and also then when always_reward_user is set.
                listener.onUserRewarded( getReward() );
            }

            public void onAdEnd(final BaseAd ad) { listener.onRewardedAdHidden(); }
        } );
        rewardedAd.load();
    }

    @Override
    public void showRewardedAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxRewardedAdapterListener listener)
    {
        configureReward( parameters );
        // As with interstitials, no readiness check comes before play.
        rewardedAd.play();
    }

    @Override
    public void loadAdViewAd(final MaxAdapterResponseParameters parameters, final MaxAdFormat adFormat, final Activity activity, final MaxAdViewAdapterListener listener)
    {
        bannerAd = new BannerAd( activity, parameters.getThirdPartyAdPlacementId() );
        final BannerAd ad = bannerAd;
        bannerAd.setAdListener( new Listener()
        {
            public void onAdLoaded(final BaseAd loaded) { listener.onAdViewAdLoaded( ad.getBannerView(), null ); }

            public void onAdFailedToLoad(final BaseAd loaded, final String error) { listener.onAdViewAdLoadFailed( MaxAdapterError.NO_FILL ); }

            public void onAdImpression(final BaseAd loaded) { listener.onAdViewAdDisplayed(); }

            public void onAdClicked(final BaseAd loaded) { listener.onAdViewAdClicked(); }
        } );
        bannerAd.load();
    }

    @Override
    public void loadNativeAd(final MaxAdapterResponseParameters parameters, final Activity activity, final MaxNativeAdAdapterListener listener)
    {
        nativeAd = new NativeAd( activity, parameters.getThirdPartyAdPlacementId() );
        final NativeAd ad = nativeAd;
        nativeAd.setAdListener( new Listener()
        {
            public void onAdLoaded(final BaseAd loaded)
            {
                listener.onNativeAdLoaded( new MaxNativeAd( new MaxNativeAd.Builder().setAdFormat( MaxAdFormat.NATIVE ).setTitle( ad.getAdTitle() )
                                                                    .setBody( ad.getAdBodyText() ).setCallToAction( ad.getAdCallToActionText() )
                                                                    .setAdvertiser( ad.getAdSponsoredText() ) ), null );
            }

            public void onAdFailedToLoad(final BaseAd loaded, final String error) { listener.onNativeAdLoadFailed( MaxAdapterError.NO_FILL ); }

            public void onAdImpression(final BaseAd loaded) { listener.onNativeAdDisplayed( null ); }

            public void onAdClicked(final BaseAd loaded) { listener.onNativeAdClicked(); }
        } );
        nativeAd.load();
    }

    /** A listener whose unused events are ignored. */
    private abstract static class Listener
            implements BaseAdListener
    {
        public void onAdImpression(final BaseAd ad) { }

        public void onAdClicked(final BaseAd ad) { }

        public void onAdEnd(final BaseAd ad) { }
    }
}
