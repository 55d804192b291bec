// Stand-in for Prebid Mobile's full-screen ad unit engine, shared by its interstitial and rewarded ad units.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.InterstitialEventHandler;
import org.prebid.mobile.rendering.bidding.interfaces.StandaloneFullscreenEventHandler;
import org.prebid.mobile.rendering.interstitial.AdBaseDialog;
import org.prebid.mobile.rendering.interstitial.AdInterstitialDialog;
import org.prebid.mobile.rendering.views.interstitial.InterstitialVideo;

import standin.ads.CreativePage;

/**
 * loadAd renders the winning bid's markup in a WebView, as Prebid prepares the creative before it is shown; show()
 * opens it in a dialog over the activity: a video dialog for VAST markup, else an HTML one; a tap is a click; closing
 * the dialog closes the ad. An ad unit shows each loaded bid once. With a primary ad server (its event handler), the
 * server is asked with the bid before the ad counts as loaded; when the server's own ad wins, the server shows it.
 */
abstract class FullscreenAdUnit<L> {
    /** How long after display the creative's resources are requested, as a WebView needs time to render. */
    static final long RENDER_DELAY_MILLIS = 1000;

    private CreativePage webView;
    private AdBaseDialog dialog;
    private BidResponse bidResponse;
    private final Context context;
    private final AdUnitConfiguration configuration;
    private final InterstitialEventHandler eventHandler;
    private boolean adServerWon;
    private boolean shown;
    /** The ad unit's listener. */
    L listener;

    FullscreenAdUnit(Context context, String configId) {
        this(context, configId, new StandaloneFullscreenEventHandler());
    }

    FullscreenAdUnit(Context context, String configId, InterstitialEventHandler eventHandler) {
        this.context = context;
        this.configuration = new AdUnitConfiguration(configId);
        this.eventHandler = eventHandler;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public boolean isLoaded() {
        return bidResponse != null && !shown;
    }

    public void loadAd() {
        shown = false;
        try {
            bidResponse = BidLoader.load(configuration);
        } catch (AdException e) {
            bidResponse = null;
            onFailed(e);
            return;
        }
        webView = new CreativePage(context, bidResponse.getWinningBid().getAdm());
        eventHandler.requestAdWithBid(bidResponse.getWinningBid(), won -> {
            adServerWon = won;
            onLoaded();
        });
    }

    public void show() {
        if (!isLoaded()) return;
        shown = true;
        if (adServerWon) {
            eventHandler.show();
            return;
        }
        String adm = bidResponse.getWinningBid().getAdm();
        dialog = adm.trim().startsWith("<VAST") ? new InterstitialVideo(context, webView, adm) : new AdInterstitialDialog(context, webView);
        webView.setOnClickListener(v -> onClicked());
        dialog.setOnDismissListener(d -> onClosed());
        dialog.show();
        onDisplayed();
        new Handler(Looper.getMainLooper()).postDelayed(webView::requestResources, RENDER_DELAY_MILLIS);
    }

    abstract void onLoaded();

    abstract void onFailed(AdException e);

    abstract void onDisplayed();

    abstract void onClicked();

    abstract void onClosed();
}
