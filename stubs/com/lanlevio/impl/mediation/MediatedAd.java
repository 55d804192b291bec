// Stand-in for the mediation SDK's mediated ad: one ad from one network adapter, and that adapter's listener.
package com.lanlevio.impl.mediation;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxReward;
import com.lanlevio.mediation.adapter.MaxAdapter;
import com.lanlevio.mediation.adapter.MaxAdapterError;
import com.lanlevio.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxInterstitialAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.lanlevio.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.lanlevio.mediation.nativeAds.MaxNativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Records each adapter callback (getEvents) and logs it.
 */
public class MediatedAd
        implements MaxInterstitialAdapterListener, MaxRewardedAdapterListener, MaxAdViewAdapterListener, MaxNativeAdAdapterListener
{
    final String     adapterClassName;
    final MaxAdapter adapter;

    final MaxAdFormat    format;
    final HostParameters parameters;

    private final List<String> events = new ArrayList<>();

    View           adView;
    MaxNativeAd    nativeAd;
    private String creativeId;

    private Consumer<String> observer;

    MediatedAd(final String adapterClassName, final MaxAdapter adapter, final MaxAdFormat format, final HostParameters parameters)
    {
        this.adapterClassName = adapterClassName;
        this.adapter = adapter;
        this.format = format;
        this.parameters = parameters;
    }

    /**
     * The adapter's callbacks so far: loaded, loadFailed CODE, displayed, displayFailed CODE, clicked, videoStarted,
     * videoCompleted, rewarded, hidden.
     */
    public List<String> getEvents()
    {
        return events;
    }

    public View getAdView()
    {
        return adView;
    }

    public MaxNativeAd getNativeAd()
    {
        return nativeAd;
    }

    /**
     * The creative id the adapter reported with the load.
     */
    public String getCreativeId()
    {
        return creativeId;
    }

    /**
     * Hands each callback, past and future, to the observer (the mediation SDK's ad that this ad fills).
     */
    public void setObserver(final Consumer<String> observer)
    {
        this.observer = observer;
        for ( final String event : new ArrayList<>( events ) ) observer.accept( event );
    }

    private void record(final String event)
    {
        events.add( event );
        if ( observer != null ) observer.accept( event );
        Log.i( MaxMediationHost.TAG, format.getLabel() + " ad " + parameters.getThirdPartyAdPlacementId() + ": " + event );
    }

    private void loaded(final Bundle extraInfo)
    {
        creativeId = extraInfo != null ? extraInfo.getString( "creative_id" ) : null;
        record( "loaded" );
    }

    private void loadFailed(final MaxAdapterError error)
    {
        record( "loadFailed " + error.getErrorCode() );
    }

    private void displayed()
    {
        record( "displayed" );
    }

    private void displayFailed(final MaxAdapterError error)
    {
        record( "displayFailed " + error.getErrorCode() );
    }

    private void clicked()
    {
        record( "clicked" );
    }

    private void hidden()
    {
        record( "hidden" );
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
    }

    @Override
    public void onRewardedAdVideoCompleted()
    {
        record( "videoCompleted" );
    }

    @Override
    public void onUserRewarded(final MaxReward reward)
    {
        // The reward is dropped here; the SDK passes it on to the publisher's rewarded callback.
        record( "rewarded" );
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
    public void onAdViewAdDisplayFailed(final MaxAdapterError error)
    {
        displayFailed( error );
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
