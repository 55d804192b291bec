// Stand-in for Prebid Mobile's GAM rewarded event handler: GAM is the primary ad server of a rewarded ad unit.
package org.prebid.mobile.eventhandlers;

import android.app.Activity;

import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.admanager.AdManagerAdRequest;
import com.google.android.gms.bds.rewarded.RewardedAd;
import com.google.android.gms.bds.rewarded.RewardedAdLoadCallback;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.interfaces.RewardedEventHandler;

import java.util.function.Consumer;

/** GAM's rewarded ad won when GAM fills the ad unit; with no fill the bid is rendered by Prebid. */
public class GamRewardedEventHandler implements RewardedEventHandler {
    private RewardedAd rewardedAd;
    private final Activity activity;
    private final String gamAdUnitId;

    public GamRewardedEventHandler(Activity activity, String gamAdUnitId) {
        this.activity = activity;
        this.gamAdUnitId = gamAdUnitId;
    }

    @Override
    public void requestAdWithBid(Bid bid, Consumer<Boolean> adServerWon) {
        rewardedAd = null;
        RewardedAd.load(activity, gamAdUnitId, new AdManagerAdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                adServerWon.accept(true);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                adServerWon.accept(false);
            }
        });
    }

    @Override
    public void show() {
        if (rewardedAd != null) rewardedAd.show(activity, reward -> { });
    }
}
