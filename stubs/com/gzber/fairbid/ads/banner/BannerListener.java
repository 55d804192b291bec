// Stand-in for the FairBid SDK's banner listener.
package com.gzber.fairbid.ads.banner;

import com.gzber.fairbid.ads.ImpressionData;

public interface BannerListener {
    void onError(String placementId, BannerError error);

    void onLoad(String placementId);

    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onRequestStart(String placementId);
}
