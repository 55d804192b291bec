// Stand-in for the mediation SDK's waterfall of a loaded ad: the networks asked, in order.
package com.lanlevio.mediation;

import java.util.Collections;
import java.util.List;

public class MaxAdWaterfallInfo
{
    private final List<MaxNetworkResponseInfo> networkResponses;

    public MaxAdWaterfallInfo(final List<MaxNetworkResponseInfo> networkResponses)
    {
        this.networkResponses = Collections.unmodifiableList( networkResponses );
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses()
    {
        return networkResponses;
    }
}
