/*
 * Checks how AdVerificationReporter passes a verdict to the app's AHIncident listener. Each
 * callback appends one line to heard, and the test compares those lines only after running the
 * main looper, because nothing reaches the app before the looper runs.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHIncident;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How verdicts reach the app: blocks as onAdBlocked with their reasons, report-only matches as incident warnings. */
@RunWith(RobolectricTestRunner.class)
public class VerdictReportingTest {
    /**
     * Ordered log of the app's callbacks, one string per call, so the assertions check both which
     * callbacks ran and in what order.
     */
    private final List<String> heard = new ArrayList<>();

    private final AHIncident app = new AHIncident() {
        @Override
        public void onAdBlocked(Object ad, String unitId, AdFormat adFormat, AdBlockReason[] reasons) {
            heard.add("blocked " + unitId + " " + adFormat + " " + List.of(reasons));
        }

        @Override
        public void onAdIncident(Object ad, String unitId, AdSdk adNetwork, String creativeId, AdFormat adFormat,
                                 AdBlockReason[] incidents, AdBlockReason[] warnings) {
            // Logs only the array lengths as "incidents/warnings". For example, "1/0" means one
            // reason in the first array and none in the second.
            heard.add("incident " + unitId + " " + adNetwork + " " + incidents.length + "/" + warnings.length);
        }
    };

    @Test
    public void blockReachesTheAppOnTheMainThreadAndReportOnlyIsAWarning() {
        AdVerificationReporter reporter = new AdVerificationReporter();
        AdBlockReason reason = AdBlockReason.valueOf(1);
        // The reason goes in the first set and the last set is empty, which is the blocking case.
        reporter.reportAdIncident(new Object(), AdFormat.INTERSTITIAL, AdSdk.APPLOVIN, "c1", "unit-1", app, null, Set.of(reason), Set.of());
        // Delivery is posted to the main looper, so right after the call the app has heard
        // nothing.
        assertTrue(heard.isEmpty());
        // Running the idle looper executes the posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();
        // A block produces two callbacks in this order: onAdBlocked with its reasons, then
        // onAdIncident with one incident and no warnings.
        assertEquals(List.of("blocked unit-1 INTERSTITIAL [" + reason + "]", "incident unit-1 APPLOVIN 1/0"), heard);

        heard.clear();
        // This time the reason is only in the last set, the report-only case, so no onAdBlocked is
        // expected.
        new AdVerificationReporter().reportAdIncident(new Object(), AdFormat.BANNER, AdSdk.APPLOVIN, "c2", "unit-2", app, null, Set.of(), Set.of(reason));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("incident unit-2 APPLOVIN 0/1"), heard);
    }
}
