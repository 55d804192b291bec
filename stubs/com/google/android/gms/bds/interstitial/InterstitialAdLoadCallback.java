// Stand-in for the Google mobile ads SDK's interstitial load callback.
package com.google.android.gms.bds.interstitial;

import com.google.android.gms.bds.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
