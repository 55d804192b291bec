// Stand-in for Prebid Mobile's banner view: it renders the winning bid's markup in a WebView it holds.
package org.prebid.mobile.api.rendering;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import org.prebid.mobile.AdSize;
import org.prebid.mobile.api.exceptions.AdException;
import org.prebid.mobile.api.rendering.listeners.BannerViewListener;
import org.prebid.mobile.configuration.AdUnitConfiguration;
import org.prebid.mobile.rendering.bidding.data.bid.BidResponse;
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler;
import org.prebid.mobile.rendering.bidding.interfaces.StandaloneBannerEventHandler;

import standin.ads.CreativePage;

/**
 * loadAd answers on the calling (main) thread: onAdFailed, or the markup placed in the view, onAdLoaded and
 * onAdDisplayed, and the markup rendered through the WebView's client a moment later. A tap is a click.
 */
public class BannerView extends FrameLayout {
    /** How long after display the creative's resources are requested, as a WebView needs time to render. */
    static final long RENDER_DELAY_MILLIS = 1000;

    private final AdUnitConfiguration configuration;
    private final BannerEventHandler eventHandler = new StandaloneBannerEventHandler();
    private BannerViewListener bannerViewListener;
    private BidResponse bidResponse;

    public BannerView(Context context, String configId, AdSize size) {
        super(context);
        this.configuration = new AdUnitConfiguration(configId, size);
    }

    public void setBannerListener(BannerViewListener bannerViewListener) {
        this.bannerViewListener = bannerViewListener;
    }

    public BidResponse getBidResponse() {
        return bidResponse;
    }

    public void loadAd() {
        try {
            bidResponse = BidLoader.load(configuration);
        } catch (AdException e) {
            if (bannerViewListener != null) bannerViewListener.onAdFailed(this, e);
            return;
        }
        String adm = bidResponse.getWinningBid().getAdm();
        removeAllViews();
        CreativePage webView = new CreativePage(getContext(), adm);
        webView.setOnClickListener(v -> {
            if (bannerViewListener != null) bannerViewListener.onAdClicked(this);
        });
        addView(webView);
        if (bannerViewListener != null) {
            bannerViewListener.onAdLoaded(this);
            bannerViewListener.onAdDisplayed(this);
        }
        new Handler(Looper.getMainLooper()).postDelayed(webView::requestResources, RENDER_DELAY_MILLIS);
    }

    public void destroy() {
        removeAllViews();
        bannerViewListener = null;
    }
}
