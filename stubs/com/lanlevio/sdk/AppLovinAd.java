// Stand-in for the AppLovin SDK's loaded ad: the ad a zone was filled with.
package com.lanlevio.sdk;

public interface AppLovinAd {
}
