// Stand-in for the Google mobile ads SDK's reward.
package com.google.android.gms.bds.rewarded;

public interface RewardItem {
    int getAmount();

    String getType();
}
