// Stand-in for the Google mobile ads SDK's Mintegral mediation adapter (rewarded): it holds the Mintegral handler it loads through.
package com.google.ads.mediation.mintegral.mediation;

import com.nbridge.msdk.out.MBRewardVideoHandler;

public class MintegralRewardedAd {
    private final MBRewardVideoHandler mbRewardVideoHandler;

    public MintegralRewardedAd(MBRewardVideoHandler mbRewardVideoHandler) {
        this.mbRewardVideoHandler = mbRewardVideoHandler;
    }

    public MBRewardVideoHandler getHandler() {
        return mbRewardVideoHandler;
    }
}
