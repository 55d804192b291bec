// Stand-in for the Google mobile ads SDK's rewarded ad.
package com.google.android.gms.bds.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.bds.AdRequest;
import com.google.android.gms.bds.OnUserEarnedRewardListener;
import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.internal.FullScreenAd;

public class RewardedAd extends FullScreenAd {
    private RewardedAd(Context context, String adUnitId, AdServer.Creative creative) {
        super(context, adUnitId, creative);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback loadCallback) {
        load(context, adUnitId, loadCallback, creative -> new RewardedAd(context, adUnitId, creative));
    }

    /**
     * Here the reward comes whenever the ad's activity closes; the SDK grants it only once earned.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showAd(activity, rewardListener);
    }
}
