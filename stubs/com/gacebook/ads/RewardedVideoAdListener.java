// Stand-in for the Facebook Audience Network SDK's rewarded video listener.
package com.gacebook.ads;

public interface RewardedVideoAdListener extends AdListener {
    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
