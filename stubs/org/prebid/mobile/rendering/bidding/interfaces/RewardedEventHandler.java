// Stand-in for Prebid Mobile's rewarded event handler: the primary ad server's side of a rewarded ad unit.
package org.prebid.mobile.rendering.bidding.interfaces;

/** Asks the primary ad server with the bid and shows its ad as an interstitial's handler does. */
public interface RewardedEventHandler extends InterstitialEventHandler {
}
