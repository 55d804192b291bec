// Stand-in for the mediation SDK's rewarded interface of network adapters.
package com.lanlevio.mediation.adapter;

import android.app.Activity;

import com.lanlevio.mediation.adapter.listeners.MaxRewardedAdapterListener;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;

public interface MaxRewardedAdapter
{
    void loadRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener);

    void showRewardedAd(MaxAdapterResponseParameters parameters, Activity activity, MaxRewardedAdapterListener listener);
}
