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
}
