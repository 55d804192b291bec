// Stand-in for the mediation SDK's record of one network's answer in a waterfall.
package com.lanlevio.mediation;

import android.os.Bundle;

public class MaxNetworkResponseInfo
{
    public enum AdLoadState
    {
        AD_LOAD_NOT_ATTEMPTED,
        AD_LOADED,
        FAILED_TO_LOAD
    }

    private final AdLoadState            adLoadState;
    private final MaxMediatedNetworkInfo mediatedNetwork;
    private final Bundle                 credentials;

    public MaxNetworkResponseInfo(final AdLoadState adLoadState, final MaxMediatedNetworkInfo mediatedNetwork, final Bundle credentials)
    {
        this.adLoadState = adLoadState;
        this.mediatedNetwork = mediatedNetwork;
        this.credentials = credentials;
    }

    public AdLoadState getAdLoadState()
    {
        return adLoadState;
    }

    public MaxMediatedNetworkInfo getMediatedNetwork()
    {
        return mediatedNetwork;
    }

    public Bundle getCredentials()
    {
        return credentials;
    }
}
