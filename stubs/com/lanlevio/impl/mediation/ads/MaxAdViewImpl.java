// Stand-in for the mediation SDK's banner engine behind an ad view: it holds the view's listener and loads creatives into the view.
package com.lanlevio.impl.mediation.ads;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdRevenueListener;
import com.lanlevio.mediation.MaxAdReviewListener;
import com.lanlevio.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxAdViewImpl
{
    private final String      adUnitId;
    private final MaxAdFormat format;
    private final ViewGroup   adView;

    private MaxAdViewAdListener  adListener;
    private MaxAdRevenueListener revenueListener;
    private MaxAdReviewListener  reviewListener;
    private LoadedMaxAd          loadedAd;
    private final Map<String, String> extraParameters = new HashMap<>();

    public MaxAdViewImpl(final String adUnitId, final MaxAdFormat format, final ViewGroup adView)
    {
        this.adUnitId = adUnitId;
        this.format = format;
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
        final MaxAdServer.Creative creative = MaxAdServer.next( adUnitId );
        if ( creative == null )
        {
            if ( adListener != null ) adListener.onAdLoadFailed( adUnitId, FullscreenAdImpl.error( 204, "No Fill" ) );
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

    public void destroy()
    {
        loadedAd = null;
        adListener = null;
        adView.removeAllViews();
    }
}
