package com.lanlevio.mediation.adapter.parameters;

import com.lanlevio.mediation.MaxAdFormat;

/**
 * Defines the parameters of a mediated network SDK bid signal collection request.
 */
public interface MaxAdapterSignalCollectionParameters
        extends MaxAdapterParameters
{

    /**
     * Returns the ad format for the signal collection request.
     */
    public MaxAdFormat getAdFormat();
}
