// Stand-in for the AppLovin SDK's adapter in Google mediation: the object a Google interstitial mediated to AppLovin keeps.
package com.lanlevio.mediation;

public class ApplovinAdapter {
}
