// Stand-in for the Facebook Audience Network SDK's native ad listener.
package com.gacebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
