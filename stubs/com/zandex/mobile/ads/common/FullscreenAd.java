// Stand-in for the Yandex mobile ads SDK's full-screen ad engine, shared by its interstitial and rewarded ads.
package com.zandex.mobile.ads.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import standin.ads.CreativePage;
import standin.ads.CreativeServer;

/**
 * An ad unit's load takes the creative queued for it (CreativeServer, network "yandex"), else fails with NO_FILL;
 * show() starts the SDK's AdActivity with the creative's page.
 */
public abstract class FullscreenAd {
    private final AdInfo info;
    /** The ad server's response as served: the creative's markup, or a JSON response of ads. */
    private final String response;
    final CreativePage page;

    protected FullscreenAd(Activity context, String adUnitId, String markup) {
        this.info = new AdInfo(adUnitId);
        this.response = markup;
        this.page = new CreativePage(context, markup);
    }

    public AdInfo getInfo() {
        return info;
    }

    /** Loads the ad unit's creative on the main thread: the factory makes the ad, or the error is handed on. */
    protected static void load(Activity context, AdRequestConfiguration request, LoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            CreativeServer.Creative creative = CreativeServer.next("yandex", request.adUnitId);
            if (creative == null) {
                callback.failed(new AdRequestError(AdRequestError.NO_FILL, "Ad request completed successfully, but there are no ads available.", request.adUnitId));
            } else {
                callback.loaded(request.adUnitId, creative.markup);
            }
        });
    }

    protected interface LoadCallback {
        void loaded(String adUnitId, String markup);

        void failed(AdRequestError error);
    }

    public void show(Activity activity) {
        activity.startActivity(new Intent(activity, AdActivity.class).putExtra(AdActivity.EXTRA_AD_ID, AdActivity.register(this)));
    }

    protected abstract void onShown();

    protected abstract void onImpression(ImpressionData data);

    protected abstract void onClicked();

    /** The video has played to its end (rewarded ads reward here). */
    protected void onCompleted() {
    }

    protected abstract void onDismissed();

    ImpressionData impressionData() {
        return new ImpressionData("{\"adUnitId\":\"" + info.getAdUnitId() + "\"}");
    }
}
