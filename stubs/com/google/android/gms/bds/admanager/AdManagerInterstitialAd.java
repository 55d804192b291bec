// Stand-in for the Google ad manager interstitial ad.
package com.google.android.gms.bds.admanager;

import android.content.Context;

import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    private AdManagerInterstitialAd(Context context, String adUnitId, AdServer.Creative creative) {
        super(context, adUnitId, creative);
    }

    /**
     * The request goes unused here; the SDK sends its targeting.
     */
    public static void load(Context context, String adUnitId, AdManagerAdRequest adRequest, AdManagerInterstitialAdLoadCallback loadCallback) {
        load(context, adUnitId, loadCallback, creative -> new AdManagerInterstitialAd(context, adUnitId, creative));
    }
}
