// Stand-in for the Google mobile ads SDK's reward listener.
package com.google.android.gms.bds;

import com.google.android.gms.bds.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem rewardItem);
}
