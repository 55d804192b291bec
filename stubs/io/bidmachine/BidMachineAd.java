// Stand-in for the BidMachine SDK's ad: loads the placement's creative (standin.ads.CreativeServer) and keeps its auction result; display ads render it in a WebView.
package io.bidmachine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import standin.ads.CreativeActivity;
import standin.ads.CreativePage;
import standin.ads.CreativeServer;

public class BidMachineAd {
    public static final String NETWORK = "bidmachine";

    protected final Context context;
    protected final String placement;
    protected CreativeServer.Creative creative;
    private AuctionResult auctionResult;
    private CreativePage webView;

    public BidMachineAd(Context context, String placement) {
        this.context = context;
        this.placement = placement;
    }

    /** True when the placement had a creative. */
    public boolean load() {
        creative = CreativeServer.next(NETWORK, placement);
        if (creative == null) return false;
        auctionResult = new AuctionResult(creative.creativeId);
        if (rendersMarkup()) {
            webView = new CreativePage(context, creative.markup);
        }
        return true;
    }

    protected boolean rendersMarkup() {
        return true;
    }

    public boolean isLoaded() {
        return creative != null;
    }

    public AuctionResult getAuctionResult() {
        return auctionResult;
    }

    /** The WebView the creative renders in; its resources are requested a moment after the ad is shown, as it renders. */
    public CreativePage getCreativePage() {
        return webView;
    }

    public void show() {
        if (webView != null) new Handler(Looper.getMainLooper()).postDelayed(webView::requestResources, CreativeActivity.RENDER_DELAY_MILLIS);
    }
}
