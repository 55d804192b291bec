// Stand-in for Prebid Mobile's interstitial event handler: the primary ad server's side of a interstitial ad unit.
package org.prebid.mobile.rendering.bidding.interfaces;

public interface InterstitialEventHandler {
}
