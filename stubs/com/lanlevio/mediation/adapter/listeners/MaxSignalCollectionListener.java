// Stand-in for the mediation SDK's listener of an adapter's bidding signal.
package com.lanlevio.mediation.adapter.listeners;

public interface MaxSignalCollectionListener
{
    void onSignalCollected(String signal);

    void onSignalCollectionFailed(String errorMessage);
}
