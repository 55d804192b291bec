// Stand-in for the mediation SDK's loaded ad as the app's ad listeners receive it.
package com.lanlevio.mediation;

import com.lanlevio.sdk.AppLovinSdkUtils;

public interface MaxAd
{
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();

    /**
     * The ad's size in dp; full-screen ads have none.
     */
    AppLovinSdkUtils.Size getSize();

    /**
     * The networks the mediation SDK asked for this ad, in order; null when it kept no record.
     */
    MaxAdWaterfallInfo getWaterfall();

    /**
     * The native ad a network adapter built for this ad; null for other formats.
     */
    com.lanlevio.mediation.nativeAds.MaxNativeAd getNativeAd();

    /**
     * The DSP that won, for ads bought through one; null otherwise.
     */
    String getDspName();

    String getDspId();

    /**
     * The placement the app set on the ad; null when none.
     */
    String getPlacement();

    /**
     * The ad's revenue; the served creatives carry no price, so 0.
     */
    double getRevenue();

    String getRevenuePrecision();

    String getAdReviewCreativeId();
}
