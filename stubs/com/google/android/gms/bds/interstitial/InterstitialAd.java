// Stand-in for the Google mobile ads SDK's interstitial ad.
package com.google.android.gms.bds.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.bds.AdRequest;
import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.internal.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    protected InterstitialAd(Context context, String adUnitId, AdServer.Creative creative) {
        super(context, adUnitId, creative);
    }

    /**
     * The request goes unused here, unlike the SDK, which sends its targeting.
     */
    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback loadCallback) {
        load(context, adUnitId, loadCallback, creative -> new InterstitialAd(context, adUnitId, creative));
    }

    public void show(Activity activity) {
        showAd(activity, null);
    }
}
