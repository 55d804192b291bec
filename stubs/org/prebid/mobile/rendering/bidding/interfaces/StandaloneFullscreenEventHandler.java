// Stand-in for Prebid Mobile's interstitial and rewarded event handlers without a primary ad server: the bid is always rendered by Prebid.
package org.prebid.mobile.rendering.bidding.interfaces;

public class StandaloneFullscreenEventHandler implements InterstitialEventHandler, RewardedEventHandler {
}
