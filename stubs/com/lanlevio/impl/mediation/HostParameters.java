// Stand-in for the mediation SDK's parameters handed to an adapter (initialization, signal and ad requests).
package com.lanlevio.impl.mediation;

import android.os.Bundle;

import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterInitializationParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterResponseParameters;
import com.lanlevio.mediation.adapter.parameters.MaxAdapterSignalCollectionParameters;

import java.util.HashMap;
import java.util.Map;

public class HostParameters
        implements MaxAdapterInitializationParameters, MaxAdapterResponseParameters, MaxAdapterSignalCollectionParameters
{
    private final Bundle      serverParameters;
    private final MaxAdFormat adFormat;
    private final String      placementId;
    private final String      bidResponse;

    HostParameters(final Bundle serverParameters, final MaxAdFormat adFormat, final String placementId, final String bidResponse)
    {
        this.serverParameters = serverParameters != null ? serverParameters : new Bundle();
        this.adFormat = adFormat;
        this.placementId = placementId;
        this.bidResponse = bidResponse;
    }

    // The publisher sets no privacy flag in this app, so each is unknown (null).
    @Override
    public Boolean isAgeRestrictedUser()
    {
        return null;
    }

    @Override
    public Boolean hasUserConsent()
    {
        return null;
    }

    @Override
    public Boolean isDoNotSell()
    {
        return null;
    }

    @Override
    public Bundle getServerParameters()
    {
        return serverParameters;
    }

    @Override
    public Bundle getCustomParameters()
    {
        final Bundle custom = serverParameters.getBundle( "custom_parameters" );
        return custom != null ? custom : new Bundle();
    }

    @Override
    public Map<String, Object> getLocalExtraParameters()
    {
        // Always a new, empty map, whereas the SDK hands the adapter the local extra parameters
        // the publisher set on the ad.
        return new HashMap<>();
    }

    @Override
    public MaxAdFormat getAdFormat()
    {
        return adFormat;
    }

    @Override
    public String getBidResponse()
    {
        return bidResponse;
    }

    /**
     * The stand-in's auction sets no expiry on its bids.
     */
    @Override
    public long getBidExpirationMillis()
    {
        return -1;
    }

    @Override
    public String getThirdPartyAdPlacementId()
    {
        return placementId;
    }
}
