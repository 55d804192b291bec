// Stand-in for the mediation SDK's AppLovin network adapter: the ads it loaded for the mediation SDK.
package com.lanlevio.mediation.adapters;

public class AppLovinMediationAdapter {
    private Object loadedInterstitialAd;
    private Object loadedRewardedAd;
}
