// Stand-in for the mediation SDK's description of one network in a waterfall.
package com.lanlevio.mediation;

public class MaxMediatedNetworkInfo
{
    private final String name;
    private final String adapterClassName;

    public MaxMediatedNetworkInfo(final String name, final String adapterClassName)
    {
        this.name = name;
        this.adapterClassName = adapterClassName != null ? adapterClassName : "";
    }

    public String getName()
    {
        return name;
    }

    public String getAdapterClassName()
    {
        return adapterClassName;
    }
}
