// Stand-in for the mediation SDK's ad format type.
package com.lanlevio.mediation;

import com.lanlevio.sdk.AppLovinSdkUtils;

public class MaxAdFormat
{
    public static final MaxAdFormat BANNER       = new MaxAdFormat( "BANNER", 320, 50 );
    public static final MaxAdFormat LEADER       = new MaxAdFormat( "LEADER", 728, 90 );
    public static final MaxAdFormat MREC         = new MaxAdFormat( "MREC", 300, 250 );
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat( "INTER", 0, 0 );
    public static final MaxAdFormat REWARDED     = new MaxAdFormat( "REWARDED", 0, 0 );
    public static final MaxAdFormat NATIVE       = new MaxAdFormat( "NATIVE", 0, 0 );

    private final String label;
    private final int    width;
    private final int    height;

    private MaxAdFormat(final String label, final int width, final int height)
    {
        this.label = label;
        this.width = width;
        this.height = height;
    }

    public String getLabel()
    {
        return label;
    }

    /**
     * The size in dp of an ad view of this format; full-screen and native formats have none.
     */
    public AppLovinSdkUtils.Size getSize()
    {
        return new AppLovinSdkUtils.Size( width, height );
    }

    @Override
    public String toString()
    {
        return "MaxAdFormat{label='" + label + "'}";
    }
}
