package com.lanlevio.mediation.adapter.parameters;

/**
 * Specifies parameters that the mediated network can use when initializing an adapter.
 *
 * @see com.lanlevio.mediation.adapter.MaxAdapter#initialize
 */
public interface MaxAdapterInitializationParameters
        extends MaxAdapterParameters
{
}
