package com.lanlevio.mediation.adapter.parameters;

/**
 * Defines the parameters of a mediated network ad load request.
 */
public interface MaxAdapterResponseParameters
        extends MaxAdapterParameters
{
    /**
     * This is the bid response passed to the adapter. This is a raw string that should be passed to the third party SDK to load an ad with this bid response.
     */
    public String getBidResponse();

    /**
     * This is the time until the bid response expires, in milliseconds.
     */
    public long getBidExpirationMillis();

    /**
     * This is the third-party ad placement id. You should pass this to the SDK when loading ads.
     */
    public String getThirdPartyAdPlacementId();
}
