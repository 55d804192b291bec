// Stand-in for the Google mobile ads SDK's AppLovin rewarded renderer: the object a Google rewarded ad mediated to AppLovin keeps.
package com.google.ads.mediation.applovin;

public class AppLovinRewardedRenderer {
}
