/*
 * Checks AdQualityTimeoutListener, which wraps the app's AdQualityListener, and
 * AdVerificationReporter. A timer started with startTimeout reports TIMEOUT unless a verdict is
 * reported through the same listener first, and markDisplayed sends an ad's later incidents to a
 * second, display listener. A third test feeds AdapterRegistry per-network version lists and reads
 * which networks its mismatch listener reports. App records each callback as a line in heard and
 * is also used by the other direct-mediation tests.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.DirectMediationAdNotVerifyReason;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Direct-mediation verdicts (A7): the timeout listener that wraps the app's AdQualityListener reports TIMEOUT when no
 * verdict comes in time, a verdict cancels that, and after display verdicts go to the display listener.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMediationVerdictTest {
    private static final AdBlockReason REASON = AdBlockReason.valueOf(1);

    /**
     * Each callback adds one line to heard; notVerified reaches zero on the first onAdNotVerified,
     * so a test can wait for a timeout without polling.
     */
    static final class App implements AdQualityListener {
        final List<String> heard = new CopyOnWriteArrayList<>();
        final CountDownLatch notVerified = new CountDownLatch(1);

        @Override
        public void onAdIncident(Object ad, AdFormat adFormat, String adUnitId, int adNetworkId, String adNetworkName, String creativeId,
                                 AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, long timestamp) {
            heard.add("incident " + adNetworkName + " " + creativeId + " " + List.of(blockReasons));
        }

        @Override
        public void onAdIncidentOnDisplay(Object ad, AdFormat adFormat, String adUnitId, int adNetworkId, String adNetworkName, String creativeId,
                                          AdBlockReason[] blockReasons, AdBlockReason[] reportReasons, long timestamp) {
            heard.add("incident on display " + adNetworkName + " " + List.of(blockReasons));
        }

        @Override
        public void onAdNotVerified(Object ad, AdFormat adFormat, DirectMediationAdNotVerifyReason reason, int adNetworkId, String adNetworkName, long timestamp) {
            heard.add("not verified " + reason + " " + adNetworkName);
            notVerified.countDown();
        }

        @Override
        public void onAdVerified(Object ad, AdFormat adFormat, int adNetworkId, String adNetworkName, long timestamp) {
            heard.add("verified " + adFormat + " " + adNetworkName);
        }
    }

    private final Object ad = new Object();
    private final AdVerificationReporter reporter = new AdVerificationReporter();

    @Test
    public void noVerdictInTimeIsATimeoutAndAVerdictCancelsIt() throws InterruptedException {
        App app = new App();
        // A 200 ms timeout; the 5 second wait below is far longer, so the TIMEOUT must come from
        // the timer.
        AdQualityTimeoutListener timeout = new AdQualityTimeoutListener(app, 200L);
        timeout.startTimeout(ad, AdFormat.INTERSTITIAL, AdSdk.INMOBI.getId(), AdSdk.INMOBI.getName());
        assertTrue(app.notVerified.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("not verified TIMEOUT InMobi"), app.heard);

        App verifiedApp = new App();
        AdQualityTimeoutListener verified = new AdQualityTimeoutListener(verifiedApp, 200L);
        verified.startTimeout(ad, AdFormat.REWARDED, AdSdk.CHARTBOOST.getId(), AdSdk.CHARTBOOST.getName());
        // Reporting the verdict through the same listener cancels its timer: 600 ms later, three
        // times the timeout, the latch has still not counted down and only the verdict was heard.
        reporter.reportAdVerified(ad, AdFormat.REWARDED, AdSdk.CHARTBOOST, "unit", verified, null);
        assertTrue(!verifiedApp.notVerified.await(600, TimeUnit.MILLISECONDS));
        assertEquals(List.of("verified REWARDED Chartboost"), verifiedApp.heard);
    }

    @Test
    public void incidentsBeforeDisplayGoToTheListenerAndAfterDisplayToTheDisplayListener() {
        App app = new App();
        App display = new App();
        // With a null timeout no timer is started, so only the reported verdicts reach the app.
        AdQualityTimeoutListener listener = new AdQualityTimeoutListener(app, null);
        // Before display, an incident goes to onAdIncident of the listener the timeout listener
        // wraps, with the creative id.
        reporter.reportAdIncident(ad, AdFormat.BANNER, AdSdk.BID_MACHINE, "crid-1", "unit", null, listener, Set.of(REASON), Set.of());
        reporter.reportAdNotVerified(ad, AdFormat.BANNER, AdSdk.MESON, "unit", DirectMediationAdNotVerifyReason.AD_NETWORK_NOT_SUPPORTED, listener, null);
        assertEquals(List.of("incident BidMachine crid-1 [" + REASON + "]", "not verified AD_NETWORK_NOT_SUPPORTED Meson"), app.heard);

        app.heard.clear();
        // From here on, incidents for this ad go to the display listener; a new reporter is used
        // below, so the routing is held by the listener, not the reporter.
        listener.markDisplayed(ad, display);
        new AdVerificationReporter().reportAdIncident(ad, AdFormat.BANNER, AdSdk.BID_MACHINE, "crid-1", "unit", null, listener, Set.of(REASON), Set.of());
        assertEquals(List.of(), app.heard);
        assertEquals(List.of("incident on display BidMachine [" + REASON + "]"), display.heard);
    }

    @Test
    public void theMismatchListenerHearsTheNetworksWhoseVersionIsNotSupported() throws Exception {
        LocalStorage.getInstance(RuntimeEnvironment.getApplication());
        // The stand-ins' versions: InMobi 10.7.0, Chartboost 9.7.0, BidMachine 3.0.0.
        JSONObject versions = new JSONObject("{\"inmobi\": [{\"ad_ver\": \"10.0.0\", \"sdk_ver\": \"2.0\"}, {\"ad_ver\": \"10.8.0\", \"sdk_ver\": \"2.0\"}],"
                + " \"chartboost\": [{\"ad_ver\": \"9.8.0\", \"sdk_ver\": \"2.0\"}], \"bid_machine\": [{\"ad_ver\": \"3.0.0\", \"sdk_ver\": \"2.0\"}]}");
        // InMobi 10.7.0 lies between its 10.0.0 and 10.8.0 entries and BidMachine 3.0.0 equals its
        // entry, while Chartboost 9.7.0 is below its only entry, 9.8.0.
        AdapterRegistry.INSTANCE.init(versions, new JSONObject("{\"inmobi\": true, \"chartboost\": true, \"bid_machine\": true}"), false);
        List<Map<AdSdk, AdapterVersionInfo>> heard = new CopyOnWriteArrayList<>();
        // Setting the listener hands it the mismatches already found, at once: one map whose only
        // key is Chartboost.
        AdapterRegistry.INSTANCE.setMismatchListener(heard::add);
        assertEquals(1, heard.size());
        assertEquals(Set.of(AdSdk.CHARTBOOST), heard.get(0).keySet());
        AdapterVersionInfo chartboost = heard.get(0).get(AdSdk.CHARTBOOST);
        assertEquals("9.7.0", chartboost.getVersion());
        // The range is built from the sdk_ver values, not ad_ver: the single Chartboost entry
        // gives 2.0 at both ends.
        assertEquals("2.0 - 2.0", chartboost.getSupportedVersionRange());
    }
}
