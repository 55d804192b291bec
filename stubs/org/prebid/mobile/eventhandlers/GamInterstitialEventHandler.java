// Stand-in for Prebid Mobile's GAM interstitial event handler: GAM is the primary ad server of an interstitial ad unit.
package org.prebid.mobile.eventhandlers;

import android.app.Activity;

import com.google.android.gms.bds.LoadAdError;
import com.google.android.gms.bds.admanager.AdManagerAdRequest;
import com.google.android.gms.bds.admanager.AdManagerInterstitialAd;
import com.google.android.gms.bds.admanager.AdManagerInterstitialAdLoadCallback;

import org.prebid.mobile.rendering.bidding.data.bid.Bid;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;

import java.util.function.Consumer;

/** GAM's interstitial won when GAM fills the ad unit; with no fill the bid is rendered by Prebid. */
public class GamInterstitialEventHandler implements InterstitialEventHandler {
    private AdManagerInterstitialAd interstitialAd;
    private final Activity activity;
    private final String gamAdUnitId;

    public GamInterstitialEventHandler(Activity activity, String gamAdUnitId) {
        this.activity = activity;
        this.gamAdUnitId = gamAdUnitId;
    }

    @Override
    public void requestAdWithBid(Bid bid, Consumer<Boolean> adServerWon) {
        interstitialAd = null;
        AdManagerInterstitialAd.load(activity, gamAdUnitId, new AdManagerAdRequest.Builder().build(), new AdManagerInterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(AdManagerInterstitialAd ad) {
                interstitialAd = ad;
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
        if (interstitialAd != null) interstitialAd.show(activity);
    }
}
