// Stand-in for Prebid Mobile's banner event handler: the primary ad server's side of a banner ad unit.
package org.prebid.mobile.rendering.bidding.interfaces;

public interface BannerEventHandler {
}
