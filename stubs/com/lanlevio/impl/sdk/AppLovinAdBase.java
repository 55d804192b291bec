// Stand-in for the AppLovin SDK's ad implementation, which carries the ad server's JSON for the ad.
package com.lanlevio.impl.sdk;

import com.lanlevio.sdk.AppLovinAd;

public class AppLovinAdBase implements AppLovinAd {
}
