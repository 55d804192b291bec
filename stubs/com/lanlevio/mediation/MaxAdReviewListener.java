// Stand-in for the mediation SDK's creative review listener.
package com.lanlevio.mediation;

public interface MaxAdReviewListener
{
    void onCreativeIdGenerated(String creativeId, MaxAd ad);
}
