// Stand-in for the FairBid SDK's rewarded listener.
package com.gzber.fairbid.ads.rewarded;

import com.gzber.fairbid.ads.ImpressionData;

public interface RewardedListener {
    void onShow(String placementId, ImpressionData impressionData);

    void onClick(String placementId);

    void onHide(String placementId);

    void onShowFailure(String placementId, ImpressionData impressionData);

    void onAvailable(String placementId);

    void onUnavailable(String placementId);

    void onCompletion(String placementId, boolean userRewarded);

    void onRequestStart(String placementId);
}
