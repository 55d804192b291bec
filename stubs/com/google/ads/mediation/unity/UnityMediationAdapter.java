// Stand-in for the Google mobile ads SDK's Unity Ads mediation adapter: it loads the Unity full-screen ad of the placement its credentials name and shows it for the Google ad.
package com.google.ads.mediation.unity;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.internal.FullScreenAd;
import com.google.android.gms.bds.internal.MediatedAd;
import com.unity3d.bds.UnityAds;

/** The creative's credentials name the Unity placement ("placement_id"). */
public class UnityMediationAdapter implements MediatedAd {
    private final String placementId;

    public UnityMediationAdapter(Context context, AdServer.Creative creative) {
        placementId = creative.credentials.getString("placement_id");
        UnityAds.load(context, placementId, null);
    }

    @Override
    public void show(Activity activity, FullScreenAd host) {
        UnityAds.show(activity, placementId, new UnityAds.IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowFailure(String placementId, String message) {
                host.onDismissed();
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {
                host.onActivityShown();
            }

            @Override
            public void onUnityAdsShowClick(String placementId) {
                host.onActivityClicked();
            }

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) host.onRewardEarned();
                host.onDismissed();
            }
        });
    }
}
