// Stand-in for the Fyber marketplace SDK's full-screen reward listener.
package com.gzber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot adSpot);
}
