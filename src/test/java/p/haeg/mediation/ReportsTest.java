/*
 * Tests that the SDK's reports reach the report server from the start, that a failing report is
 * retried up to three attempts with 400 or 413 ending it at once, and that events are sampled by
 * their rate. Before each test the config and report servers start, the report store is cleared,
 * and startSdk builds the app's activity and waits for the first configuration round. After each
 * test, stopRounds cancels the synchronizer, the store is cleared again and the settings are reset
 * to an empty object. sent counts every request the server received, answered or failed, while
 * accepted counts only reports the server kept. retryPending drives the resends with real-time
 * pauses, while await keeps idling the main looper.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fakerandroid.boot.FakerActivity;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ConfigServer;
import standin.server.ReportServer;
import standin.server.StandInServer;

/** A11: reports sent to the report server from the start; the retry, end-of-request and rate rules. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    /**
     * Started and cleared before each test; the tests read stored reports from it.
     */
    private ReportServer reports;

    @Before
    public void startApp() {
        ConfigServer.start();
        reports = ReportServer.start();
        reports.clear();
        startSdk();
    }

    @After
    public void stopSdk() {
        stopRounds();
        reports.clear();
        SettingsHolder.INSTANCE.load(new JSONObject());
    }

    /** Ends the SDK's config rounds, which would go on into later tests. */
    public static void stopRounds() {
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    /** The app's start, which starts the SDK; returns once its first configuration round succeeded. */
    public static void startSdk() {
        // Cleared first, so the wait below sees the flag set by this start and not one left by an
        // earlier test on the same singleton.
        SdkManager.INSTANCE.getInitializing().set(false);
        Robolectric.buildActivity(FakerActivity.class).setup();
        await(() -> SdkManager.INSTANCE.getInitializing().get());
    }

    @Test
    public void startSendsItsSettingsEventToTheReportServer() {
        await(() -> !events("pimp").isEmpty());
        // get() would throw if no pimp event had been kept, but the await above has already seen
        // one.
        ReportServer.Report pimp = reports.reports("event").stream().filter(r -> r.fields.get("type").getAsString().equals("pimp")).findFirst().get();
        assertEquals("gateway.example", pimp.host);
        assertTrue(pimp.fields.getAsJsonObject("meta").get("data").getAsString().startsWith("Auto play sound"));
    }

    @Test
    public void failedReportIsRetriedUpToThreeAttemptsAnd400Or413EndsIt() {
        // The next two requests carrying third-time get 500, so the third attempt is accepted: one
        // send now and one in each retry round.
        reports.failNext(500, 2, "third-time");
        ImpressionReporter.report(ErrorType.DEBUG, "third-time");
        await(() -> sent("third-time") == 1);
        retryPending();
        retryPending();
        await(() -> accepted("third-time") == 1);
        assertEquals(3, sent("third-time"));

        // Three 500s use up all three attempts; the loop runs three rounds but only two resends
        // happen, so the third round shows that no fourth attempt is made.
        reports.failNext(500, 3, "never");
        ImpressionReporter.report(ErrorType.DEBUG, "never");
        await(() -> sent("never") == 1);
        for (int i = 0; i < 3; i++) {
            retryPending();
        }
        assertEquals(3, sent("never"));

        // 400 and 413 end the report after its first attempt: after a retry round, sent is still
        // 1.
        for (int code : new int[]{400, 413}) {
            reports.failNext(code, 1, "final-" + code);
            ImpressionReporter.report(ErrorType.DEBUG, "final-" + code);
            await(() -> sent("final-" + code) == 1);
            retryPending();
            assertEquals(1, sent("final-" + code));
        }
        // None of the reports that failed on every attempt, or that ended on 400 or 413, was kept.
        assertEquals(0, accepted("never") + accepted("final-400") + accepted("final-413"));
    }

    @Test
    public void eventsAreSampledByTheirRateAndASampledOutEventArchivesItsKey() throws Exception {
        // Event types without their own rate fall to the default of 0 and are dropped, while debug
        // events have rate 1 and all go through.
        SettingsHolder.INSTANCE.load(new JSONObject("{\"rates\":{\"default\":0,\"debug\":1}}"));
        LocalStorage.getInstance().putString("saved_exception", "trace");
        // Sent under the key saved_exception, this exception report is sampled out, so its stored
        // trace moves to saved_exception_last and the key itself is removed.
        ImpressionReporter.sendRequest("saved_exception", ErrorType.SDK_EXCEPTION, "exception", "sampled-out", new AdPayload("", null));
        ImpressionReporter.report(ErrorType.DEBUG, "let-through");
        // Waiting for the debug report gives the sampled-out one the same time to show up.
        await(() -> accepted("let-through") == 1);
        assertEquals(0, sent("sampled-out"));
        assertEquals("trace", LocalStorage.getInstance().getString("saved_exception_last", null));
        assertTrue(!LocalStorage.getInstance().contains("saved_exception"));
    }

    private java.util.List<ReportServer.Report> events(String type) {
        return reports.reports("event").stream().filter(r -> r.fields.get("type").getAsString().equals(type)).collect(java.util.stream.Collectors.toList());
    }

    /** Reports the server accepted whose fields hold the text. */
    private long accepted(String text) {
        // Matches on the text of the whole fields object, so the text may sit in any field.
        return reports.reports("event").stream().filter(r -> r.fields.toString().contains(text)).count();
    }

    /** Requests that reached the server (answered or failed) whose body holds the text. */
    private static long sent(String text) {
        return StandInServer.start().received().stream().filter(r -> r.path.endsWith("/event") && r.body.contains(text)).count();
    }

    /** Lets the last answer be handled, runs the pending-request check once and waits out its resend delay. */
    private static void retryPending() {
        pause(500);
        RequestManager.getInstance().flushRequests();
        pause(1500);
    }

    static void pause(long ms) {
        // Waiting through await keeps the main looper idling during the pause instead of only
        // sleeping.
        long end = System.currentTimeMillis() + ms;
        await(() -> System.currentTimeMillis() > end);
    }

    public static void await(BooleanSupplier condition) {
        await(condition, 10);
    }

    public static void await(BooleanSupplier condition, int seconds) {
        // Each pass advances the main looper by 50 ms of Robolectric time and then sleeps 50 ms of
        // real time, until the condition holds or the deadline passes; the default 10 s gives
        // about 100 passes.
        long end = System.currentTimeMillis() + 1000L * seconds;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so one that turns true on the last pass still
        // passes.
        assertTrue("condition not met in " + seconds + " s", condition.getAsBoolean());
    }
}
