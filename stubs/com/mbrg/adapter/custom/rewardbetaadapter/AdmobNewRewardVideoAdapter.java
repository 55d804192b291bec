// Stand-in for Mintegral's custom AdMob adapter for rewarded video: it holds the Mintegral handler it loads through.
package com.mbrg.adapter.custom.rewardbetaadapter;

import com.nbridge.msdk.out.MBRewardVideoHandler;

public class AdmobNewRewardVideoAdapter {
    private final MBRewardVideoHandler mbRewardVideoHandler;

    public AdmobNewRewardVideoAdapter(MBRewardVideoHandler mbRewardVideoHandler) {
        this.mbRewardVideoHandler = mbRewardVideoHandler;
    }

    public MBRewardVideoHandler getHandler() {
        return mbRewardVideoHandler;
    }
}
