// Stand-in for Prebid Mobile's dialog of a video (VAST) interstitial or rewarded ad.
package org.prebid.mobile.rendering.views.interstitial;

import android.content.Context;
import android.webkit.WebView;

import org.prebid.mobile.rendering.interstitial.AdBaseDialog;

public class InterstitialVideo extends AdBaseDialog {
    public InterstitialVideo(Context context, WebView webView) {
        super(context, webView);
    }
}
