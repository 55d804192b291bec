// Stand-in for the mediation SDK's native ad interface of network adapters.
package com.lanlevio.mediation.adapter;

import android.app.Activity;

import com.lanlevio.mediation.adapter.listeners.MaxNativeAdAdapterListener;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;

public interface MaxNativeAdAdapter
{
    void loadNativeAd(MaxAdapterResponseParameters parameters, Activity activity, MaxNativeAdAdapterListener listener);
}
