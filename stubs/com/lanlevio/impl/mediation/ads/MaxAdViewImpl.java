// Stand-in for the mediation SDK's banner engine behind an ad view: it holds the view's listener and loads creatives (or a network adapter's view) into the view.
package com.lanlevio.impl.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanlevio.impl.mediation.MaxMediationHost;
import com.lanlevio.impl.mediation.MediatedAd;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdRevenueListener;
import com.lanlevio.mediation.MaxAdReviewListener;
import com.lanlevio.mediation.MaxAdViewAdListener;
import com.lanlevio.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxAdViewImpl
{
    private final String      adUnitId;
    private final MaxAdFormat format;
    private final AppLovinSdk sdk;
    private final ViewGroup   adView;

    private MaxAdViewAdListener  adListener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener  reviewListener;
    private LoadedMaxAd          loadedAd;
    private final Map<String, String> extraParameters = new HashMap<>();

    public MaxAdViewImpl(final String adUnitId, final MaxAdFormat format, final AppLovinSdk sdk, final ViewGroup adView)
    {
        this.adUnitId = adUnitId;
        this.format = format;
        this.sdk = sdk;
        this.adView = adView;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public void setListener(final MaxAdViewAdListener listener)
    {
        adListener = listener;
    }

    public void setRevenueListener(final MaxAdRevenueListener listener)
    {
        revenueListener = listener;
    }

    public void setAdReviewListener(final MaxAdReviewListener listener)
    {
        reviewListener = listener;
    }

    /**
     * The stored parameters are never read here, so keys that change the real SDK's behaviour have
     * no effect in this stub.
     */
    public void setExtraParameter(final String key, final String value)
    {
        extraParameters.put( key, value );
    }

    /**
     * Loads the next creative into the view: the view then holds the creative's WebView, the listener hears of the
     * load and the display, and the creative's resources are requested shortly after.
     */
    public void loadAd()
    {
        // The load completes on the caller's thread from the local queue, and onAdDisplayed with
        // the revenue event is posted right after it, whether or not the view is on screen; no
        // refresh timer is started, though real banners reload themselves periodically.
        final MaxAdServer.Creative creative = MaxAdServer.next( adUnitId );
        if ( creative == null )
        {
            if ( adListener != null ) adListener.onAdLoadFailed( adUnitId, FullscreenAdImpl.error( 204, "No Fill" ) );
            return;
        }
        if ( creative.html == null )
        {
            loadMediated( creative );
            return;
        }
        final LoadedMaxAd ad = new LoadedMaxAd( adView.getContext(), format, adUnitId, creative, null );
        adView.removeAllViews();
        adView.addView( ad.webView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
        loadedAd = ad;
        if ( reviewListener != null ) reviewListener.onCreativeIdGenerated( creative.creativeId, ad );
        if ( adListener != null ) adListener.onAdLoaded( ad );
        final Handler main = new Handler( Looper.getMainLooper() );
        main.post( () -> {
            if ( loadedAd != ad ) return;
            if ( adListener != null ) adListener.onAdDisplayed( ad );
            if ( revenueListener != null ) revenueListener.onAdRevenuePaid( ad );
        } );
        main.postDelayed( () -> {
            if ( loadedAd == ad ) ad.requestResources();
        }, FullscreenAdImpl.RENDER_DELAY_MILLIS );
    }

    /**
     * The network's adapter loads the ad for its placement, once initialized; the view it loaded is placed in the ad
     * view and its callbacks become this ad's events.
     */
    private void loadMediated(final MaxAdServer.Creative creative)
    {
        final MaxMediationHost host = MaxMediationHost.of( sdk );
        final Activity activity = (Activity) adView.getContext();
        host.initialize( creative.adapterClassName, null, activity, (status, errorMessage) -> {
            final MediatedAd mediated = host.load( creative.adapterClassName, format, creative.networkPlacement, null, null, activity );
            final LoadedMaxAd ad = new LoadedMaxAd( activity, format, adUnitId, creative, mediated );
            mediated.setObserver( event -> onMediatedEvent( ad, event.split( " " ) ) );
        } );
    }

    private void onMediatedEvent(final LoadedMaxAd ad, final String[] event)
    {
        switch ( event[0] )
        {
            case "loaded":
                adView.removeAllViews();
                adView.addView( ad.mediated.getAdView(), new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
                loadedAd = ad;
                if ( reviewListener != null ) reviewListener.onCreativeIdGenerated( ad.getCreativeId(), ad );
                if ( adListener != null ) adListener.onAdLoaded( ad );
                break;
            case "loadFailed":
                if ( adListener != null ) adListener.onAdLoadFailed( adUnitId, FullscreenAdImpl.error( Integer.parseInt( event[1] ), "Mediated network failed to load" ) );
                break;
            case "displayed":
                if ( loadedAd != ad ) return;
                if ( adListener != null ) adListener.onAdDisplayed( ad );
                if ( revenueListener != null ) revenueListener.onAdRevenuePaid( ad );
                break;
            case "clicked":
                if ( adListener != null ) adListener.onAdClicked( ad );
                break;
            default:
                break;
        }
    }

    public void destroy()
    {
        loadedAd = null;
        adListener = null;
        adView.removeAllViews();
    }
}
