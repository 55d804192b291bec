// Stand-in for the mediation SDK's rewarded ad: one instance per ad unit.
package com.lanlevio.mediation.ads;

import android.app.Activity;

import com.lanlevio.impl.mediation.ads.FullscreenAdImpl;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdRevenueListener;
import com.lanlevio.mediation.MaxAdReviewListener;
import com.lanlevio.mediation.MaxRewardedAdListener;
import com.lanlevio.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd
{
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final FullscreenAdImpl impl;
    private final AppLovinSdk      sdk;

    private MaxRewardedAd(final String adUnitId, final AppLovinSdk sdk, final Activity activity)
    {
        impl = new FullscreenAdImpl( adUnitId, MaxAdFormat.REWARDED, sdk, activity );
        this.sdk = sdk;
    }

    public static synchronized MaxRewardedAd getInstance(final String adUnitId, final AppLovinSdk sdk, final Activity activity)
    {
        // One instance per ad unit of an SDK: a new SDK (a new application) gets a new one.
        final MaxRewardedAd existing = INSTANCES.get( adUnitId );
        if ( existing != null && existing.sdk == sdk ) return existing;
        final MaxRewardedAd rewardedAd = new MaxRewardedAd( adUnitId, sdk, activity );
        INSTANCES.put( adUnitId, rewardedAd );
        return rewardedAd;
    }

    public String getAdUnitId()
    {
        return impl.getAdUnitId();
    }

    public void setListener(final MaxRewardedAdListener listener)
    {
        impl.listener = listener;
    }

    public void setRevenueListener(final MaxAdRevenueListener listener)
    {
        impl.revenueListener = listener;
    }

    public void setAdReviewListener(final MaxAdReviewListener listener)
    {
        impl.reviewListener = listener;
    }

    public void loadAd()
    {
        impl.loadAd();
    }

    public boolean isReady()
    {
        return impl.isReady();
    }

    public void showAd()
    {
        impl.showAd();
    }

    public synchronized void destroy()
    {
        impl.destroy();
        INSTANCES.values().remove( this );
    }
}
