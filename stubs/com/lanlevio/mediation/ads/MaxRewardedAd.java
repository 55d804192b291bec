// Stand-in for the mediation SDK's rewarded ad (one per ad unit).
package com.lanlevio.mediation.ads;

import android.app.Activity;

import com.lanlevio.impl.mediation.MaxMediationHost;
import com.lanlevio.impl.mediation.MediatedAd;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxRewardedAdListener;
import com.lanlevio.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd
{
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private final String      adUnitId;
    private final AppLovinSdk sdk;
    private final Activity    activity;

    private MaxRewardedAdListener listener;
    private MediatedAd            ad;

    private MaxRewardedAd(final String adUnitId, final AppLovinSdk sdk, final Activity activity)
    {
        this.adUnitId = adUnitId;
        this.sdk = sdk;
        this.activity = activity;
    }

    public static synchronized MaxRewardedAd getInstance(final String adUnitId, final AppLovinSdk sdk, final Activity activity)
    {
        MaxRewardedAd rewardedAd = INSTANCES.get( adUnitId );
        if ( rewardedAd == null || rewardedAd.sdk != sdk )
        {
            rewardedAd = new MaxRewardedAd( adUnitId, sdk, activity );
            INSTANCES.put( adUnitId, rewardedAd );
        }
        return rewardedAd;
    }

    public String getAdUnitId()
    {
        return adUnitId;
    }

    public void setListener(final MaxRewardedAdListener listener)
    {
        this.listener = listener;
        if ( ad != null ) ad.setListener( listener );
    }

    public void loadAd()
    {
        ad = MaxMediationHost.of( sdk ).loadAd( adUnitId, MaxAdFormat.REWARDED, activity, listener );
    }

    public boolean isReady()
    {
        return ad != null && ad.isLoaded();
    }

    public void showAd()
    {
        if ( ad != null ) MaxMediationHost.of( sdk ).show( ad, activity );
    }
}
