// Stand-in for the Facebook Audience Network SDK's rewarded video listener with server-side reward events.
package com.gacebook.ads;

public interface S2SRewardedVideoAdListener extends RewardedVideoAdListener {
    void onRewardServerFailed();

    void onRewardServerSuccess();
}
