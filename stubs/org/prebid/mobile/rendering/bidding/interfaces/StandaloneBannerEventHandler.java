// Stand-in for Prebid Mobile's banner event handler without a primary ad server: the bid is always rendered by Prebid, no ad server banner is embedded.
package org.prebid.mobile.rendering.bidding.interfaces;

public class StandaloneBannerEventHandler implements BannerEventHandler {
    /** The primary ad server's banner when it won; never set without an ad server. */
    private Object embeddedBanner;
}
