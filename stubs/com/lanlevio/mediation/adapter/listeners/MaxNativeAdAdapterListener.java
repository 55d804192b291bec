// Stand-in for the mediation SDK's listener of an adapter's native ad.
package com.lanlevio.mediation.adapter.listeners;

import android.os.Bundle;

import com.lanlevio.mediation.adapter.MaxAdapterError;
import com.lanlevio.mediation.nativeAds.MaxNativeAd;

public interface MaxNativeAdAdapterListener
{
    void onNativeAdLoaded(MaxNativeAd nativeAd, Bundle extraInfo);

    void onNativeAdLoadFailed(MaxAdapterError error);

    void onNativeAdDisplayed(Bundle extraInfo);

    void onNativeAdClicked();
}
