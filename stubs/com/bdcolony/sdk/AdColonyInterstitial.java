// Stand-in for the AdColony SDK's interstitial: the zone's creative, shown in AdColonyInterstitialActivity.
package com.bdcolony.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import standin.ads.CreativePage;

public class AdColonyInterstitial {
    private final Context context;
    private final String zoneId;
    private AdColonyInterstitialListener listener;
    /** The WebView the creative renders in, and the ad session's data. */
    private CreativePage webView;
    private final JSONObject adSessionInfo;

    AdColonyInterstitial(Context context, String zoneId, AdColonyInterstitialListener listener, CreativePage webView, JSONObject adSessionInfo) {
        this.context = context;
        this.zoneId = zoneId;
        this.listener = listener;
        this.webView = webView;
        this.adSessionInfo = adSessionInfo;
    }

    public String getZoneID() {
        return zoneId;
    }

    public AdColonyInterstitialListener getListener() {
        return listener;
    }

    public void setListener(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean isExpired() {
        return webView == null;
    }

    /** Opens the ad's activity over the context it was requested with; false when it has been shown already. */
    public boolean show() {
        if (webView == null || !(context instanceof Activity)) return false;
        context.startActivity(new Intent(context, AdColonyInterstitialActivity.class)
                .putExtra(AdColonyInterstitialActivity.EXTRA_AD_ID, AdColonyInterstitialActivity.register(this)));
        return true;
    }

    CreativePage page() {
        return webView;
    }

    void expire() {
        webView = null;
    }
}
