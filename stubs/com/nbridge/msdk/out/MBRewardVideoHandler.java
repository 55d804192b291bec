// Stand-in for the Mintegral SDK's rewarded-video ad handler.
package com.nbridge.msdk.out;

import android.content.Context;

import com.nbridge.msdk.videocommon.VideoAdHandler;

public class MBRewardVideoHandler extends VideoAdHandler {
    public MBRewardVideoHandler(Context context, String placementId, String unitId) {
        super(context, placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }
}
