// Stand-in for the Google mobile ads SDK's Moloco mediation adapter: it loads the Moloco full-screen ad from the bid response the ad server returned and shows it for the Google ad.
package com.google.ads.mediation.moloco;

import android.app.Activity;

import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.internal.FullScreenAd;
import com.google.android.gms.bds.internal.MediatedAd;
import com.moloco.sdk.publisher.FullscreenAd;

/** The creative's content is the bid response; its credentials name the Moloco ad unit ("ad_unit_id"). */
public class MolocoMediationAdapter implements MediatedAd {
    private final FullscreenAd fullscreenAd;

    public MolocoMediationAdapter(AdServer.Creative creative) {
        fullscreenAd = new FullscreenAd(creative.credentials.getString("ad_unit_id"));
        fullscreenAd.load(creative.content, new FullscreenAd.LoadListener() {
            @Override
            public void onAdLoadSuccess(FullscreenAd ad) {
            }

            @Override
            public void onAdLoadFailed(FullscreenAd ad, String error) {
            }
        });
    }

    @Override
    public void show(Activity activity, FullScreenAd host) {
        fullscreenAd.show(activity, new FullscreenAd.ShowListener() {
            @Override
            public void onAdShowSuccess(FullscreenAd ad) {
                host.onActivityShown();
            }

            @Override
            public void onAdClicked(FullscreenAd ad) {
                host.onActivityClicked();
            }

            @Override
            public void onRewarded(FullscreenAd ad) {
                host.onRewardEarned();
            }

            @Override
            public void onAdHidden(FullscreenAd ad) {
                host.onDismissed();
            }
        });
    }
}
