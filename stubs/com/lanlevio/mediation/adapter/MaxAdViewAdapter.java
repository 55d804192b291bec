// Stand-in for the mediation SDK's banner / MREC interface of network adapters.
package com.lanlevio.mediation.adapter;

import android.app.Activity;

import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.adapter.listeners.MaxAdViewAdapterListener;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;

public interface MaxAdViewAdapter
{
    void loadAdViewAd(MaxAdapterResponseParameters parameters, MaxAdFormat adFormat, Activity activity, MaxAdViewAdapterListener listener);
}
