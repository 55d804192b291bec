// Stand-in for the mediation SDK's banner (ad view) listener.
package com.lanlevio.mediation;

public interface MaxAdViewAdListener
        extends MaxAdListener
{
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
