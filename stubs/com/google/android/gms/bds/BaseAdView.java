// Stand-in for the Google mobile ads SDK's banner view: it loads the creative served for its ad unit into a WebView it holds.
package com.google.android.gms.bds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.gms.bds.internal.AdServer;

import org.json.JSONException;
import org.json.JSONObject;

import standin.ads.CreativePage;

/**
 * A load answers on the calling (main) thread: no fill, or the creative placed in the view, onAdLoaded and
 * onAdImpression, and the creative rendered through the WebView's client a moment later. A tap is a click that opens
 * the landing page and closes it again. The view keeps the ad's response as received (ad unit, creative id, HTML).
 */
public class BaseAdView extends FrameLayout {
    /** How long after display the creative's resources are requested, as a WebView needs time to render. */
    static final long RENDER_DELAY_MILLIS = 1000;

    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private ResponseInfo responseInfo;
    private JSONObject adResponse;

    public BaseAdView(Context context) {
        super(context);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest adRequest) {
        AdServer.Creative creative = AdServer.next(adUnitId);
        if (creative == null) {
            if (adListener != null) adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No fill.", AdError.DOMAIN));
            return;
        }
        responseInfo = creative.responseInfo();
        try {
            adResponse = new JSONObject().put("ad_unit_id", adUnitId).put("creative_id", creative.creativeId).put("html", creative.content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        removeAllViews();
        CreativePage webView = new CreativePage(getContext(), creative.content);
        webView.setOnClickListener(v -> {
            if (adListener != null) {
                adListener.onAdClicked();
                adListener.onAdOpened();
                adListener.onAdClosed();
            }
        });
        addView(webView);
        if (adListener != null) {
            adListener.onAdLoaded();
            adListener.onAdImpression();
        }
        new Handler(Looper.getMainLooper()).postDelayed(webView::requestResources, RENDER_DELAY_MILLIS);
    }

    public void destroy() {
        removeAllViews();
        adListener = null;
    }
}
