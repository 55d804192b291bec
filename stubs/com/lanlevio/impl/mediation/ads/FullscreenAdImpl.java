// Stand-in for the mediation SDK's full-screen ad engine, shared by its interstitial and rewarded ads.
package com.lanlevio.impl.mediation.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lanlevio.adview.AppLovinFullscreenActivity;
import com.lanlevio.impl.mediation.MaxMediationHost;
import com.lanlevio.impl.mediation.MediatedAd;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdListener;
import com.lanlevio.mediation.MaxAdRevenueListener;
import com.lanlevio.mediation.MaxAdReviewListener;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.MaxRewardedAdListener;
import com.lanlevio.sdk.AppLovinSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FullscreenAdImpl
{
    public static final String EXTRA_AD_ID = "com.lanlevio.ad_id";

    /** How long after display the creative's resources are requested, as a WebView needs time to render. */
    static final long RENDER_DELAY_MILLIS = 1000;

    private static final AtomicInteger                  IDS     = new AtomicInteger();
    private static final Map<Integer, FullscreenAdImpl> SHOWING = new ConcurrentHashMap<>();

    private final String      adUnitId;
    private final MaxAdFormat format;
    private final AppLovinSdk sdk;
    private final Activity    activity;

    public volatile MaxAdListener        listener;
    public volatile MaxAdRevenueListener revenueListener;
    public volatile MaxAdReviewListener  reviewListener;

    private LoadedMaxAd loadedAd;
    private LoadedMaxAd loadingAd;
    private boolean     showing;

    public FullscreenAdImpl(final String adUnitId, final MaxAdFormat format, final AppLovinSdk sdk, final Activity activity)
    {
        this.adUnitId = adUnitId;
        this.format = format;
        this.sdk = sdk;
        this.activity = activity;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public void loadAd()
    {
        // Creatives come from the local queue that MaxAdServer.serve fills, so for a creative with
        // HTML, onAdLoaded or onAdLoadFailed runs on the caller's thread before loadAd returns,
        // unlike the real SDK, which answers later after a network request.
        final MaxAdServer.Creative creative = MaxAdServer.next( adUnitId );
        if ( creative == null )
        {
            if ( listener != null ) listener.onAdLoadFailed( adUnitId, error( 204, "No Fill" ) );
            return;
        }
        if ( creative.html == null )
        {
            loadMediated( creative );
            return;
        }
        loadedAd = new LoadedMaxAd( activity, format, adUnitId, creative, null );
        if ( reviewListener != null ) reviewListener.onCreativeIdGenerated( creative.creativeId, loadedAd );
        if ( listener != null ) listener.onAdLoaded( loadedAd );
    }

    /**
     * The network's adapter loads the ad for its placement, once initialized; its callbacks become this ad's events.
     */
    private void loadMediated(final MaxAdServer.Creative creative)
    {
        final MaxMediationHost host = MaxMediationHost.of( sdk );
        host.initialize( creative.adapterClassName, null, activity, (status, errorMessage) -> {
            final MediatedAd mediated = host.load( creative.adapterClassName, format, creative.networkPlacement, null, null, activity );
            loadingAd = new LoadedMaxAd( activity, format, adUnitId, creative, mediated );
            mediated.setObserver( this::onMediatedEvent );
        } );
    }

    private void onMediatedEvent(final String event)
    {
        final String[] parts = event.split( " " );
        final LoadedMaxAd ad = parts[0].equals( "loaded" ) || parts[0].equals( "loadFailed" ) ? loadingAd : loadedAd;
        final MaxAdListener listener = this.listener;
        switch ( parts[0] )
        {
            case "loaded":
                loadedAd = ad;
                if ( reviewListener != null ) reviewListener.onCreativeIdGenerated( ad.getCreativeId(), ad );
                if ( listener != null ) listener.onAdLoaded( ad );
                break;
            case "loadFailed":
                if ( listener != null ) listener.onAdLoadFailed( adUnitId, error( Integer.parseInt( parts[1] ), "Mediated network failed to load" ) );
                break;
            case "displayed":
                if ( listener != null ) listener.onAdDisplayed( ad );
                if ( revenueListener != null ) revenueListener.onAdRevenuePaid( ad );
                break;
            case "displayFailed":
                showing = false;
                if ( listener != null ) listener.onAdDisplayFailed( ad, error( Integer.parseInt( parts[1] ), "Mediated network failed to display" ) );
                break;
            case "clicked":
                if ( listener != null ) listener.onAdClicked( ad );
                break;
            case "videoStarted":
                if ( listener instanceof MaxRewardedAdListener ) ( (MaxRewardedAdListener) listener ).onRewardedVideoStarted( ad );
                break;
            case "videoCompleted":
                if ( listener instanceof MaxRewardedAdListener ) ( (MaxRewardedAdListener) listener ).onRewardedVideoCompleted( ad );
                break;
            case "rewarded":
                // The reward here is always one of "coins", whatever reward the ad unit is set up
                // with, unlike the real SDK, which reports the unit's own reward.
                if ( listener instanceof MaxRewardedAdListener ) ( (MaxRewardedAdListener) listener ).onUserRewarded( ad, new MaxReward( 1, "coins" ) );
                break;
            case "hidden":
                showing = false;
                loadedAd = null;
                if ( listener != null ) listener.onAdHidden( ad );
                break;
            default:
                break;
        }
    }

    public boolean isReady()
    {
        return loadedAd != null && !showing;
    }

    /**
     * Starts the SDK's full-screen activity; the activity shows the creative.
     */
    public void showAd()
    {
        if ( !isReady() )
        {
            if ( listener != null ) listener.onAdDisplayFailed( loadedAd, error( -23, "Ad not ready" ) );
            return;
        }
        showing = true;
        if ( loadedAd.mediated != null )
        {
            MaxMediationHost.of( sdk ).show( loadedAd.mediated, activity );
            return;
        }
        final int id = IDS.incrementAndGet();
        SHOWING.put( id, this );
        activity.startActivity( new Intent( activity, AppLovinFullscreenActivity.class ).putExtra( EXTRA_AD_ID, id ) );
    }

    public void destroy()
    {
        loadedAd = null;
        listener = null;
    }

    /**
     * The full-screen activity for the id asks for its ad: it gets the creative's WebView to show.
     */
    public static FullscreenAdImpl forActivity(final int id)
    {
        return SHOWING.get( id );
    }

    public android.webkit.WebView onActivityCreated()
    {
        return loadedAd.webView;
    }

    public void onActivityShown()
    {
        final LoadedMaxAd ad = loadedAd;
        if ( listener != null ) listener.onAdDisplayed( ad );
        if ( revenueListener != null ) revenueListener.onAdRevenuePaid( ad );
        if ( listener instanceof MaxRewardedAdListener ) ( (MaxRewardedAdListener) listener ).onRewardedVideoStarted( ad );
        new Handler( Looper.getMainLooper() ).postDelayed( ad::requestResources, RENDER_DELAY_MILLIS );
    }

    /**
     * The activity is gone (closed by the user or finished by anyone else): a rewarded video counts as watched, then
     * the ad is hidden and spent.
     */
    public void onActivityDestroyed(final int id)
    {
        SHOWING.remove( id );
        final LoadedMaxAd ad = loadedAd;
        showing = false;
        loadedAd = null;
        // Any close of the activity, even one before the video ends, completes the video and
        // grants the reward here, whereas a real rewarded ad rewards only a view that reaches its
        // end.
        if ( listener instanceof MaxRewardedAdListener )
        {
            ( (MaxRewardedAdListener) listener ).onRewardedVideoCompleted( ad );
            ( (MaxRewardedAdListener) listener ).onUserRewarded( ad, new MaxReward( 1, "coins" ) );
        }
        if ( listener != null ) listener.onAdHidden( ad );
    }

    static MaxError error(final int code, final String message)
    {
        return new MaxError()
        {
            @Override
            public int getCode()
            {
                return code;
            }

            @Override
            public String getMessage()
            {
                return message;
            }
        };
    }
}
