// Stand-in for the Mintegral SDK's interstitial video listener.
package com.nbridge.msdk.interstitialvideo.out;

import com.nbridge.msdk.out.MBridgeIds;
import com.nbridge.msdk.out.RewardInfo;
import com.nbridge.msdk.videocommon.listener.InterVideoOutListener;

public interface InterstitialVideoListener extends InterVideoOutListener {
    void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardInfo);
}
