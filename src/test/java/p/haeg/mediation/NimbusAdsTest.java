/*
 * Tests that a GAM banner whose creative names an auction held by the app's Nimbus bid is reported
 * under Nimbus, while one naming another auction is reported under GAM. Both tests go through
 * loadBannerNaming. It marks the blocked markup with an auction id and gives the app a bidding
 * source that returns the Nimbus response only for the banner on /gam/nimbus. It then loads the
 * banner through GamAdsTest.loadBanner and waits until the inherited heard list has two entries.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.await;

import android.webkit.WebView;

import com.adsbynimbus.request.NimbusResponse;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.google.android.gms.bds.admanager.AdManagerAdView;
import com.google.android.gms.bds.internal.AdServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** a GAM banner that won through a Nimbus bid is checked by the Nimbus verifier. */
@RunWith(RobolectricTestRunner.class)
public class NimbusAdsTest extends NetworkAdsTest {
    static final String GAM_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    static final String AUCTION_ID = "3f1c2a9e-7b4d-4e2a-9c1f-5d6e7f8a9b0c";

    @Test
    public void gamBannerWonByANimbusBidCallingABlockedDomainIsBlocked() {
        AdManagerAdView view = loadBannerNaming(AUCTION_ID);
        // Two entries are expected, in this order: the block the AHListener heard, then the
        // incident credited to NIMBUS with the bid's creative id nimbus-crid, not GAM's gam-crid.
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]", "incident NIMBUS nimbus-crid"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(view, AdFormat.BANNER).getAdStateResult());
        // The app's own listener still recorded the load, so the hook passed the load on.
        assertTrue(app.toString(), app.contains("loaded"));
    }

    @Test
    public void gamBannerOfAnotherAuctionIsCheckedUnderGam() {
        // This id differs from AUCTION_ID only in its first group, so the creative does not match
        // the bid the app holds.
        loadBannerNaming("00000000-7b4d-4e2a-9c1f-5d6e7f8a9b0c");
        assertEquals("blocked BANNER [" + AdBlockReason.valueOf(1) + "]", heard.get(0));
        // The incident is credited to GAM; only its prefix is checked.
        assertTrue(heard.toString(), heard.get(1).startsWith("incident GAM "));
    }

    /** The GAM line item serves a creative naming an auction; the app holds the Nimbus bid of AUCTION_ID. */
    private AdManagerAdView loadBannerNaming(String auctionId) {
        // The marker div is inserted right after <body>, so GAM's creative and the Nimbus bid
        // carry the same marked markup.
        String markup = BLOCKED.replace("<body>", "<body><div data-nimbus=\"auction_id=" + auctionId + "\"></div>");
        // The bid always holds AUCTION_ID, whatever id the creative names.
        NimbusResponse nimbus = new NimbusResponse(new NimbusResponse.Bid(AUCTION_ID, "nimbus-crid", markup));
        AdServer.serve("/gam/nimbus", new AdServer.Creative(GAM_ADAPTER, null, "gam-crid", markup));
        InAppBidding bids = new InAppBidding() {
            public Object getAmazonObject(AdFormat adFormat, String adUnitId) { return null; }
            public Object getNimbusObject(AdFormat adFormat, String adUnitId) {
                // Returns the response only for the banner format on this unit; any other format
                // or unit gets null, as the Amazon and Prebid getters always do.
                return adFormat == AdFormat.BANNER && "/gam/nimbus".equals(adUnitId) ? nimbus : null;
            }
            public Object getPrebidObject(AdFormat adFormat, String adUnitId) { return null; }
        };
        AdManagerAdView view = GamAdsTest.loadBanner(activity, "/gam/nimbus", app, incidentListener, bids);
        // Waits for two entries, the block and the incident, passing await the banner's first
        // child, its WebView.
        await(() -> heard.size() > 1, (WebView) view.getChildAt(0));
        return view;
    }
}
