// Stand-in for the mediation SDK's interstitial ad.
package com.lanlevio.mediation.ads;

import android.app.Activity;

import com.lanlevio.impl.mediation.ads.FullscreenAdImpl;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdListener;
import com.lanlevio.mediation.MaxAdRevenueListener;
import com.lanlevio.mediation.MaxAdReviewListener;
import com.lanlevio.sdk.AppLovinSdk;

public class MaxInterstitialAd
{
    private final FullscreenAdImpl impl;

    public MaxInterstitialAd(final String adUnitId, final AppLovinSdk sdk, final Activity activity)
    {
        impl = new FullscreenAdImpl( adUnitId, MaxAdFormat.INTERSTITIAL, sdk, activity );
    }

    public String getAdUnitId()
    {
        return impl.getAdUnitId();
    }

    public void setListener(final MaxAdListener listener)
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

    public void destroy()
    {
        impl.destroy();
    }
}
