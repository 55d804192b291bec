// Stand-in for the mediation SDK's mediated ad: one ad from one network adapter, and that adapter's listener.
package com.lanlevio.impl.mediation;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdListener;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.MaxRewardedAdListener;
import com.lanlevio.mediation.adapter.MaxAdapterError;
import com.lanlevio.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.lanlevio.mediation.nativeAds.MaxNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Records each adapter callback (getEvents) and passes it on to the app's ad listener, if any.
 */
public class MediatedAd
        implements MaxAd, MaxInterstitialAdapterListener, MaxRewardedAdapterListener, MaxAdViewAdapterListener, MaxNativeAdAdapterListener
{
    final String adapterClassName;

    private final MaxAdFormat   format;
    private final String        adUnitId;
    private final List<String>  events = new ArrayList<>();

    HostParameters parameters;
    View           adView;
    MaxNativeAd    nativeAd;
    private String creativeId;
    private boolean loaded;
    private MaxAdListener listener;

    MediatedAd(final String adapterClassName, final MaxAdFormat format, final String adUnitId, final MaxAdListener listener)
    {
        this.adapterClassName = adapterClassName;
        this.format = format;
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    /**
     * The adapter's callbacks so far: loaded, loadFailed CODE, displayed, displayFailed CODE, clicked, videoStarted,
     * videoCompleted, rewarded, hidden.
     */
    public List<String> getEvents()
    {
        return events;
    }

    /**
     * The listener that hears the ad's next events.
     */
    public void setListener(final MaxAdListener listener)
    {
        this.listener = listener;
    }

    public boolean isLoaded()
    {
        return loaded;
    }

    public View getAdView()
    {
        return adView;
    }

    public MaxNativeAd getNativeAd()
    {
        return nativeAd;
    }

    @Override
    public MaxAdFormat getFormat()
    {
        return format;
    }

    @Override
    public String getAdUnitId()
    {
        return adUnitId;
    }

    @Override
    public String getNetworkName()
    {
        if ( adapterClassName == null ) return null;
        return adapterClassName.substring( adapterClassName.lastIndexOf( '.' ) + 1 ).replace( "MediationAdapter", "" );
    }

    @Override
    public String getNetworkPlacement()
    {
        return parameters != null ? parameters.getThirdPartyAdPlacementId() : null;
    }

    @Override
    public String getCreativeId()
    {
        return creativeId;
    }

    private void record(final String event)
    {
        events.add( event );
        Log.i( MaxMediationHost.TAG, format.getLabel() + " ad " + ( adUnitId != null ? adUnitId : getNetworkPlacement() ) + ": " + event );
    }

    private static MaxError toMaxError(final MaxAdapterError error)
    {
        return new MaxError()
        {
            @Override
            public int getCode()
            {
                return error.getErrorCode();
            }

            @Override
            public String getMessage()
            {
                return error.getErrorMessage();
            }
        };
    }

    private void loaded(final Bundle extraInfo)
    {
        creativeId = extraInfo != null ? extraInfo.getString( "creative_id" ) : null;
        loaded = true;
        record( "loaded" );
        if ( listener != null ) listener.onAdLoaded( this );
    }

    void loadFailed(final MaxAdapterError error)
    {
        record( "loadFailed " + error.getErrorCode() );
        if ( listener != null ) listener.onAdLoadFailed( adUnitId, toMaxError( error ) );
    }

    private void displayed()
    {
        record( "displayed" );
        if ( listener != null ) listener.onAdDisplayed( this );
    }

    private void displayFailed(final MaxAdapterError error)
    {
        record( "displayFailed " + error.getErrorCode() );
        if ( listener != null ) listener.onAdDisplayFailed( this, toMaxError( error ) );
    }

    private void clicked()
    {
        record( "clicked" );
        if ( listener != null ) listener.onAdClicked( this );
    }

    private void hidden()
    {
        loaded = false;
        record( "hidden" );
        if ( listener != null ) listener.onAdHidden( this );
    }

    // Interstitial

    @Override
    public void onInterstitialAdLoaded()
    {
        loaded( null );
    }

    @Override
    public void onInterstitialAdLoaded(final Bundle extraInfo)
    {
        loaded( extraInfo );
    }

    @Override
    public void onInterstitialAdLoadFailed(final MaxAdapterError error)
    {
        loadFailed( error );
    }

    @Override
    public void onInterstitialAdDisplayed()
    {
        displayed();
    }

    @Override
    public void onInterstitialAdDisplayFailed(final MaxAdapterError error)
    {
        displayFailed( error );
    }

    @Override
    public void onInterstitialAdClicked()
    {
        clicked();
    }

    @Override
    public void onInterstitialAdHidden()
    {
        hidden();
    }

    // Rewarded

    @Override
    public void onRewardedAdLoaded()
    {
        loaded( null );
    }

    @Override
    public void onRewardedAdLoaded(final Bundle extraInfo)
    {
        loaded( extraInfo );
    }

    @Override
    public void onRewardedAdLoadFailed(final MaxAdapterError error)
    {
        loadFailed( error );
    }

    @Override
    public void onRewardedAdDisplayed()
    {
        displayed();
    }

    @Override
    public void onRewardedAdDisplayFailed(final MaxAdapterError error)
    {
        displayFailed( error );
    }

    @Override
    public void onRewardedAdClicked()
    {
        clicked();
    }

    @Override
    public void onRewardedAdHidden()
    {
        hidden();
    }

    @Override
    public void onRewardedAdVideoStarted()
    {
        record( "videoStarted" );
        if ( listener instanceof MaxRewardedAdListener ) ( (MaxRewardedAdListener) listener ).onRewardedVideoStarted( this );
    }

    @Override
    public void onRewardedAdVideoCompleted()
    {
        record( "videoCompleted" );
        if ( listener instanceof MaxRewardedAdListener ) ( (MaxRewardedAdListener) listener ).onRewardedVideoCompleted( this );
    }

    @Override
    public void onUserRewarded(final MaxReward reward)
    {
        record( "rewarded" );
        if ( listener instanceof MaxRewardedAdListener ) ( (MaxRewardedAdListener) listener ).onUserRewarded( this, reward );
    }

    // Banner / MREC

    @Override
    public void onAdViewAdLoaded(final View adView, final Bundle extraInfo)
    {
        this.adView = adView;
        loaded( extraInfo );
    }

    @Override
    public void onAdViewAdLoadFailed(final MaxAdapterError error)
    {
        loadFailed( error );
    }

    @Override
    public void onAdViewAdDisplayed()
    {
        displayed();
    }

    @Override
    public void onAdViewAdClicked()
    {
        clicked();
    }

    // Native

    @Override
    public void onNativeAdLoaded(final MaxNativeAd nativeAd, final Bundle extraInfo)
    {
        this.nativeAd = nativeAd;
        loaded( extraInfo );
    }

    @Override
    public void onNativeAdLoadFailed(final MaxAdapterError error)
    {
        loadFailed( error );
    }

    @Override
    public void onNativeAdDisplayed(final Bundle extraInfo)
    {
        displayed();
    }

    @Override
    public void onNativeAdClicked()
    {
        clicked();
    }
}
