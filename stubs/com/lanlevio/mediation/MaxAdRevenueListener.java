// Stand-in for the mediation SDK's revenue listener.
package com.lanlevio.mediation;

public interface MaxAdRevenueListener
{
    void onAdRevenuePaid(MaxAd ad);
}
