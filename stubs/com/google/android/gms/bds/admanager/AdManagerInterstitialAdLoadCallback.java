// Stand-in for the Google ad manager interstitial load callback.
package com.google.android.gms.bds.admanager;

import com.google.android.gms.bds.AdLoadCallback;

public abstract class AdManagerInterstitialAdLoadCallback extends AdLoadCallback<AdManagerInterstitialAd> {
}
