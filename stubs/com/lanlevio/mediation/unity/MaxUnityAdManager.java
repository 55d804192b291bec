// Stand-in for the mediation SDK's Unity plugin ad manager: the game's ads by ad unit, and their events forwarded to the game scripts.
package com.lanlevio.mediation.unity;

import android.graphics.Point;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxAdRevenueListener;
import com.lanlevio.mediation.MaxAdReviewListener;
import com.lanlevio.mediation.MaxAdViewAdListener;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.MaxRewardedAdListener;
import com.lanlevio.mediation.ads.MaxAdView;
import com.lanlevio.mediation.ads.MaxInterstitialAd;
import com.lanlevio.mediation.ads.MaxRewardedAd;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

/**
 * Each ad is the listener target of this manager; every event goes to the scripts' game object "MaxSdkCallbacks"
 * as "EventName adUnitId". An ad unit the scripts never created answers with a load failure.
 */
public class MaxUnityAdManager
        implements MaxAdViewAdListener, MaxRewardedAdListener, MaxAdRevenueListener, MaxAdReviewListener
{
    private final Map<String, MaxInterstitialAd> mInterstitials    = new HashMap<>();
    private final Map<String, MaxRewardedAd>     mRewardedAds      = new HashMap<>();
    private final Map<String, MaxAdView>         mAdViews          = new HashMap<>();
    private final Map<String, String>            mAdViewPositions  = new HashMap<>();
    private final Map<String, Point>             mAdViewOffsets    = new HashMap<>();

    void loadInterstitial(final String adUnitId)
    {
        final MaxInterstitialAd ad = retrieve( mInterstitials, adUnitId );
        if ( ad != null ) ad.loadAd();
    }

    void showInterstitial(final String adUnitId)
    {
        final MaxInterstitialAd ad = retrieve( mInterstitials, adUnitId );
        if ( ad != null ) ad.showAd();
    }

    void loadRewardedAd(final String adUnitId)
    {
        final MaxRewardedAd ad = retrieve( mRewardedAds, adUnitId );
        if ( ad != null ) ad.loadAd();
    }

    void showRewardedAd(final String adUnitId)
    {
        final MaxRewardedAd ad = retrieve( mRewardedAds, adUnitId );
        if ( ad != null ) ad.showAd();
    }

    /**
     * Places the banner at its position ("top..." at the top, else the bottom) moved by its offset, and loads it.
     */
    void showBanner(final String adUnitId)
    {
        final MaxAdView adView = retrieve( mAdViews, adUnitId );
        if ( adView == null ) return;
        final String position = mAdViewPositions.get( adUnitId );
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                              position != null && position.startsWith( "top" ) ? Gravity.TOP : Gravity.BOTTOM );
        final Point offset = mAdViewOffsets.get( adUnitId );
        if ( offset != null ) params.setMargins( offset.x, offset.y, 0, 0 );
        UnityPlayer.currentActivity.addContentView( adView, params );
        adView.loadAd();
    }

    /**
     * Only looks the ad unit up. The maps are never filled in this stub, so a load or show gets
     * null and a load-failure event. The public plugin instead creates a new ad for an unknown ad
     * unit, sets this manager as its listener and stores it.
     */
    private <T> T retrieve(final Map<String, T> ads, final String adUnitId)
    {
        final T ad = ads.get( adUnitId );
        if ( ad == null ) forward( "OnAdLoadFailedEvent", adUnitId );
        return ad;
    }

    private static void forward(final String eventName, final String adUnitId)
    {
        UnityPlayer.UnitySendMessage( "MaxSdkCallbacks", "ForwardEvent", eventName + " " + adUnitId );
    }

    @Override
    public void onAdLoaded(final MaxAd ad) { forward( "OnAdLoadedEvent", ad.getAdUnitId() ); }

    @Override
    public void onAdLoadFailed(final String adUnitId, final MaxError error) { forward( "OnAdLoadFailedEvent", adUnitId ); }

    @Override
    public void onAdDisplayed(final MaxAd ad) { forward( "OnAdDisplayedEvent", ad.getAdUnitId() ); }

    @Override
    public void onAdHidden(final MaxAd ad) { forward( "OnAdHiddenEvent", ad.getAdUnitId() ); }

    @Override
    public void onAdClicked(final MaxAd ad) { forward( "OnAdClickedEvent", ad.getAdUnitId() ); }

    @Override
    public void onAdDisplayFailed(final MaxAd ad, final MaxError error) { forward( "OnAdDisplayFailedEvent", ad.getAdUnitId() ); }

    @Override
    public void onAdExpanded(final MaxAd ad) { forward( "OnAdExpandedEvent", ad.getAdUnitId() ); }

    @Override
    public void onAdCollapsed(final MaxAd ad) { forward( "OnAdCollapsedEvent", ad.getAdUnitId() ); }

    @Override
    public void onRewardedVideoStarted(final MaxAd ad) { forward( "OnRewardedVideoStartedEvent", ad.getAdUnitId() ); }

    @Override
    public void onRewardedVideoCompleted(final MaxAd ad) { forward( "OnRewardedVideoCompletedEvent", ad.getAdUnitId() ); }

    /**
     * The reward is ignored: only the event name and ad unit reach the scripts. The public plugin
     * also passes the reward's label and amount.
     */
    @Override
    public void onUserRewarded(final MaxAd ad, final MaxReward reward) { forward( "OnAdReceivedRewardEvent", ad.getAdUnitId() ); }

    @Override
    public void onAdRevenuePaid(final MaxAd ad) { forward( "OnAdRevenuePaidEvent", ad.getAdUnitId() ); }

    @Override
    public void onCreativeIdGenerated(final String creativeId, final MaxAd ad) { forward( "OnCreativeIdGeneratedEvent", ad.getAdUnitId() ); }
}
