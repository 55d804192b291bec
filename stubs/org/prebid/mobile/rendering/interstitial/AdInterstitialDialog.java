// Stand-in for Prebid Mobile's dialog of an HTML (MRAID) interstitial.
package org.prebid.mobile.rendering.interstitial;

import android.content.Context;
import android.webkit.WebView;

public class AdInterstitialDialog extends AdBaseDialog {
    public AdInterstitialDialog(Context context, WebView webView) {
        super(context, webView);
    }
}
