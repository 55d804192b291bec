// Stand-in for the Google mobile ads SDK's rewarded load callback.
package com.google.android.gms.bds.rewarded;

import com.google.android.gms.bds.AdLoadCallback;

public abstract class RewardedAdLoadCallback extends AdLoadCallback<RewardedAd> {
}
