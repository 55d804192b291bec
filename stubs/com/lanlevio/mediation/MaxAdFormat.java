// Stand-in for the mediation SDK's ad format type.
package com.lanlevio.mediation;

public class MaxAdFormat
{
    public static final MaxAdFormat BANNER       = new MaxAdFormat( "BANNER" );
    public static final MaxAdFormat LEADER       = new MaxAdFormat( "LEADER" );
    public static final MaxAdFormat MREC         = new MaxAdFormat( "MREC" );
    public static final MaxAdFormat INTERSTITIAL = new MaxAdFormat( "INTER" );
    public static final MaxAdFormat REWARDED     = new MaxAdFormat( "REWARDED" );
    public static final MaxAdFormat NATIVE       = new MaxAdFormat( "NATIVE" );

    private final String label;

    private MaxAdFormat(final String label)
    {
        this.label = label;
    }

    public String getLabel()
    {
        return label;
    }

    @Override
    public String toString()
    {
        return "MaxAdFormat{label='" + label + "'}";
    }
}
