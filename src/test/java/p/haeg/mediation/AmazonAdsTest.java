/*
 * Checks that a GAM banner whose line item was won by an Amazon bid is verified as an Amazon ad.
 * The served GAM creative embeds the bid id, and an InAppBidding object hands the SDK the matching
 * DTBAdResponse. The banner is loaded through GamAdsTest.loadBanner with the listeners from
 * NetworkAdsTest, and the test waits on its WebView until both events are heard.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.await;

import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.bnazon.device.ads.DTBAdResponse;
import com.google.android.gms.bds.admanager.AdManagerAdView;
import com.google.android.gms.bds.internal.AdServer;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** a GAM banner that won through an Amazon bid is checked by the Amazon verifier. */
@RunWith(RobolectricTestRunner.class)
public class AmazonAdsTest extends NetworkAdsTest {
    /**
     * The adapter class name under which the GAM creative is served.
     */
    static final String GAM_ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";
    /**
     * The same id sits in the DTBAdResponse and in the creative's data-amzn attribute, linking the
     * creative to the bid.
     */
    static final String BID_ID = "amzn-bid-4c2e9f71";

    @Test
    public void gamBannerWonByAnAmazonBidCallingABlockedDomainIsBlocked() {
        // The GAM line item of the Amazon bid serves the Amazon creative, which names the bid.
        DTBAdResponse amazon = new DTBAdResponse(BID_ID, "amzn-crid");
        AdServer.serve("/gam/amazon", new AdServer.Creative(GAM_ADAPTER, null, "gam-crid",
                BLOCKED.replace("<body>", "<body><div data-amzn=\"bid_id=" + BID_ID + "\"></div>")));
        // Only the Amazon lookup answers, and only for a banner on the /gam/amazon unit; every
        // other lookup returns null.
        InAppBidding bids = new InAppBidding() {
            public Object getAmazonObject(AdFormat adFormat, String adUnitId) {
                return adFormat == AdFormat.BANNER && "/gam/amazon".equals(adUnitId) ? amazon : null;
            }
            public Object getNimbusObject(AdFormat adFormat, String adUnitId) { return null; }
            public Object getPrebidObject(AdFormat adFormat, String adUnitId) { return null; }
        };
        AdManagerAdView view = GamAdsTest.loadBanner(activity, "/gam/amazon", app, incidentListener, bids);
        // Waits for two events, the block and the incident, while driving the banner's creative
        // WebView.
        await(() -> heard.size() > 1, (WebView) view.getChildAt(0));
        // The incident is reported under AMAZON with the Amazon creative id, not the GAM one.
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]", "incident AMAZON amzn-crid"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(view, AdFormat.BANNER).getAdStateResult());
        // The app's own listener still hears the load.
        assertTrue(app.toString(), app.contains("loaded"));
    }
}
