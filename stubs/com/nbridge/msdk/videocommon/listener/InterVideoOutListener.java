// Stand-in for the Mintegral SDK's video ad listener that interstitial-video and rewarded-video listeners share.
package com.nbridge.msdk.videocommon.listener;

import com.nbridge.msdk.out.MBridgeIds;
import com.nbridge.msdk.out.RewardInfo;

public interface InterVideoOutListener {
    void onLoadSuccess(MBridgeIds ids);

    void onVideoLoadSuccess(MBridgeIds ids);

    void onVideoLoadFail(MBridgeIds ids, String error);

    void onAdShow(MBridgeIds ids);

    void onShowFail(MBridgeIds ids, String error);

    void onVideoAdClicked(MBridgeIds ids);

    void onVideoComplete(MBridgeIds ids);

    void onEndcardShow(MBridgeIds ids);

    void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);
}
