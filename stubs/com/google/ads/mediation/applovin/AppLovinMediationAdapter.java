// Stand-in for the Google mobile ads SDK's AppLovin mediation adapter: the adapter object a Google ad mediated to AppLovin keeps.
package com.google.ads.mediation.applovin;

public class AppLovinMediationAdapter {
}
