// Stand-in for the Google mobile ads SDK's load callback of full-screen ads.
package com.google.android.gms.bds;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
