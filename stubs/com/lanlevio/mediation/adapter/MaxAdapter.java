// Stand-in for the mediation SDK's network adapter interface.
package com.lanlevio.mediation.adapter;

import android.app.Activity;

import com.lanlevio.mediation.adapter.parameters.MaxAdapterInitializationParameters;

public interface MaxAdapter
{
    enum InitializationStatus
    {
        NOT_INITIALIZED,
        INITIALIZING,
        INITIALIZED_SUCCESS,
        INITIALIZED_FAILURE,
        INITIALIZED_UNKNOWN
    }

    interface OnCompletionListener
    {
        void onCompletion(InitializationStatus status, String errorMessage);
    }

    String getAdapterVersion();

    String getSdkVersion();

    void initialize(MaxAdapterInitializationParameters parameters, Activity activity, OnCompletionListener onCompletionListener);

    void onDestroy();
}
