// Stand-in for the Google mobile ads SDK's rewarded interstitial ad.
package com.google.android.gms.bds.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.bds.AdRequest;
import com.google.android.gms.bds.OnUserEarnedRewardListener;
import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.internal.FullScreenAd;

public class RewardedInterstitialAd extends FullScreenAd {
    private RewardedInterstitialAd(Context context, String adUnitId, AdServer.Creative creative) {
        super(context, adUnitId, creative);
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedInterstitialAdLoadCallback loadCallback) {
        load(context, adUnitId, loadCallback, creative -> new RewardedInterstitialAd(context, adUnitId, creative));
    }

    /**
     * The reward comes here whenever the ad's activity closes; the SDK grants it only once earned.
     */
    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        showAd(activity, rewardListener);
    }
}
