// Stand-in for the mediation SDK's configuration (what its server tells the app at start-up).
package com.lanlevio.sdk;

public class AppLovinSdkConfiguration
{
    public enum ConsentDialogState
    {
        UNKNOWN,
        APPLIES,
        DOES_NOT_APPLY
    }

    /**
     * No consent flow runs here, so whether consent rules apply to this user is unknown.
     */
    public ConsentDialogState getConsentDialogState()
    {
        return ConsentDialogState.UNKNOWN;
    }
}
