// Stand-in for the ironSource SDK's LevelPlay rewarded video listener.
package com.jronsource.mediationsdk.sdk;

import com.jronsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.jronsource.mediationsdk.logger.IronSourceError;
import com.jronsource.mediationsdk.model.Placement;

public interface LevelPlayRewardedVideoListener {
    void onAdAvailable(AdInfo adInfo);

    void onAdUnavailable();

    void onAdOpened(AdInfo adInfo);

    void onAdClosed(AdInfo adInfo);

    void onAdRewarded(Placement placement, AdInfo adInfo);

    void onAdShowFailed(IronSourceError error, AdInfo adInfo);

    void onAdClicked(Placement placement, AdInfo adInfo);
}
