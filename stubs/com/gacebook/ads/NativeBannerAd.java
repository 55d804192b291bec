// Stand-in for the Facebook Audience Network SDK's native banner ad.
package com.gacebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
