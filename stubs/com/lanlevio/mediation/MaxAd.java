// Stand-in for the mediation SDK's loaded ad as the app's ad listeners receive it.
package com.lanlevio.mediation;

public interface MaxAd
{
    MaxAdFormat getFormat();

    String getAdUnitId();

    String getNetworkName();

    String getNetworkPlacement();

    String getCreativeId();
}
