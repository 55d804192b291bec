// Stand-in for the mediation SDK's bidding signal interface of network adapters.
package com.lanlevio.mediation.adapter;

import android.app.Activity;

import com.lanlevio.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters;

public interface MaxSignalProvider
{
    void collectSignal(MaxAdapterSignalCollectionParameters parameters, Activity activity, MaxSignalCollectionListener callback);
}
