// Stand-in for the Mintegral SDK's rewarded-video ad handler (bidding).
package com.nbridge.msdk.out;

import android.content.Context;

import com.nbridge.msdk.videocommon.VideoAdHandler;

public class MBBidRewardVideoHandler extends VideoAdHandler {
    public MBBidRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    /** Loads the creative queued under the bid's token. */
    public void loadFromBid(String bidToken) {
        loadCreative(bidToken);
    }
}
