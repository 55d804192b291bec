package com.appharbr.sdk.engine.listeners;

import android.app.Activity;
import android.app.Dialog;

import com.appharbr.sdk.engine.AdSdk;

/** Told on the main thread where a rewarded ad is shown. */
public interface AHRewardedAdDisplayListener {
    void onRewardedAdDisplayedByActivity(Activity activity, AdSdk adNetwork, String unitId);

    void onRewardedAdDisplayedByDialog(Dialog dialog, AdSdk adNetwork, String unitId);
}
