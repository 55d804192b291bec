// Stand-in for Prebid Mobile's rewarded event handler: the primary ad server's side of a rewarded ad unit.
package org.prebid.mobile.rendering.bidding.interfaces;

public interface RewardedEventHandler {
}
