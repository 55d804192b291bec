// Stand-in for the mediation SDK's listener of an adapter's banner / MREC.
package com.lanlevio.mediation.adapter.listeners;

import android.os.Bundle;
import android.view.View;

import com.lanlevio.mediation.adapter.MaxAdapterError;

public interface MaxAdViewAdapterListener
{
    void onAdViewAdLoaded(View adView, Bundle extraInfo);

    void onAdViewAdLoadFailed(MaxAdapterError error);

    void onAdViewAdDisplayed();

    void onAdViewAdDisplayFailed(MaxAdapterError error);

    void onAdViewAdClicked();
}
