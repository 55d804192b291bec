// Stand-in for the mediation SDK's banner view.
package com.lanlevio.mediation.ads;

import android.content.Context;
import android.widget.FrameLayout;

import com.lanlevio.impl.mediation.ads.MaxAdViewImpl;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.MaxAdRevenueListener;
import com.lanlevio.mediation.MaxAdReviewListener;
import com.lanlevio.mediation.MaxAdViewAdListener;
import com.lanlevio.sdk.AppLovinSdk;

public class MaxAdView
        extends FrameLayout
{
    private final MaxAdViewImpl adViewImpl;

    public MaxAdView(final String adUnitId, final MaxAdFormat adFormat, final AppLovinSdk sdk, final Context context)
    {
        super( context );
        adViewImpl = new MaxAdViewImpl( adUnitId, adFormat, sdk, this );
    }

    public String getAdUnitId()
    {
        return adViewImpl.getAdUnitId();
    }

    public void setListener(final MaxAdViewAdListener listener)
    {
        adViewImpl.setListener( listener );
    }

    public void setRevenueListener(final MaxAdRevenueListener listener)
    {
        adViewImpl.setRevenueListener( listener );
    }

    public void setAdReviewListener(final MaxAdReviewListener listener)
    {
        adViewImpl.setAdReviewListener( listener );
    }

    public void setExtraParameter(final String key, final String value)
    {
        adViewImpl.setExtraParameter( key, value );
    }

    public void loadAd()
    {
        adViewImpl.loadAd();
    }

    public void destroy()
    {
        adViewImpl.destroy();
    }
}
