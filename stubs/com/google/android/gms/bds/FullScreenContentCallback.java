// Stand-in for the Google mobile ads SDK's full-screen ad callback (an abstract class: the adapters call super).
package com.google.android.gms.bds;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdShowedFullScreenContent() {
    }
}
