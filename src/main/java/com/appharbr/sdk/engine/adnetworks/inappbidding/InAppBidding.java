package com.appharbr.sdk.engine.adnetworks.inappbidding;

import com.appharbr.sdk.engine.adformat.AdFormat;

/**
 * What the app hands over with an ad that won through in-app bidding: the bidder's response for the ad's format and
 * mediation ad unit (a Nimbus NimbusResponse, an Amazon DTBAdResponse, a Prebid object), or null when that bidder
 * has none.
 */
public interface InAppBidding {
    Object getAmazonObject(AdFormat adFormat, String mediationAdUnitId);

    Object getNimbusObject(AdFormat adFormat, String mediationAdUnitId);

    Object getPrebidObject(AdFormat adFormat, String mediationAdUnitId);
}
