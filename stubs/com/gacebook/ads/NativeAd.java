// Stand-in for the Facebook Audience Network SDK's native ad.
package com.gacebook.ads;

import android.content.Context;

public class NativeAd extends NativeAdBase {
    /** The kind of creative: a "videoUrl" asset makes it a video. */
    public enum AdCreativeType {
        IMAGE, VIDEO
    }

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public AdCreativeType getAdCreativeType() {
        return text("videoUrl") != null ? AdCreativeType.VIDEO : AdCreativeType.IMAGE;
    }
}
