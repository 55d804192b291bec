// Stand-in for the Google mobile ads SDK's full-screen ad activity: it shows the creative of the ad that started it.
package com.google.android.gms.bds;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.bds.internal.FullScreenAd;

public class AdActivity extends Activity {
    private FullScreenAd ad;
    private int adId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adId = getIntent().getIntExtra(FullScreenAd.EXTRA_AD_ID, 0);
        ad = FullScreenAd.forActivity(adId);
        if (ad == null) {
            finish();
            return;
        }
        WebView webView = ad.onActivityCreated();
        if (webView.getParent() instanceof ViewGroup) ((ViewGroup) webView.getParent()).removeView(webView);
        webView.setOnClickListener(v -> ad.onActivityClicked());
        setContentView(webView);
        ad.onActivityShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (ad != null) ad.onActivityDestroyed(adId);
        ad = null;
    }
}
