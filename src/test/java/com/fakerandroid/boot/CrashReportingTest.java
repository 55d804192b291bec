package com.fakerandroid.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static p.haeg.mediation.ReportsTest.await;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import p.haeg.mediation.AppUtils;
import p.haeg.mediation.CrashReporter;
import p.haeg.mediation.LocalStorage;
import p.haeg.mediation.ReportsTest;
import p.haeg.mediation.UncaughtExceptionHandler;
import standin.server.ConfigServer;
import standin.server.ReportServer;

/**
 * A13: crashes caught by the SDK's handler, stored by whose they are and sent at the next start; ANRs reported. In
 * the app's package, so that this test's own frames are not the SDK's.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashReportingTest {
    private ReportServer reports;

    @Before
    public void servers() {
        ConfigServer.start();
        reports = ReportServer.start();
        reports.clear();
        // Called with the application before each test, so the argument-free getInstance calls in
        // the tests have storage to use.
        LocalStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        ReportsTest.stopRounds();
        reports.clear();
    }

    @Test
    public void crashesAreStoredAsTheSdksOrTheAppsAndSentAtTheNextStart() {
        ReportsTest.startSdk();
        // Until the SDK has replaced the default handler, the calls below would reach a different
        // handler.
        await(() -> Thread.getDefaultUncaughtExceptionHandler() instanceof UncaughtExceptionHandler);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The NullPointerException has SDK frames on top and goes to saved_exception_crash. The
        // ArithmeticException is made here, in the app's package, and goes to saved_a_crash.
        handler.uncaughtException(Thread.currentThread(), thrownBySdk());
        handler.uncaughtException(Thread.currentThread(), new ArithmeticException("/ by zero"));
        assertTrue(LocalStorage.getInstance().getString("saved_exception_crash", "").contains("NullPointerException"));
        assertTrue(LocalStorage.getInstance().getString("saved_a_crash", "").contains("/ by zero"));

        // A second start stands for the next launch, which sends the stored crashes.
        ReportsTest.startSdk();
        await(() -> !events("sdk_crash").isEmpty() && !events("app_crash").isEmpty(), 30);
        assertTrue(events("sdk_crash").get(0).getAsJsonObject("meta").get("data").getAsString().contains("NullPointerException"));
        assertTrue(events("app_crash").get(0).getAsJsonObject("meta").get("data").getAsString().contains("/ by zero"));
        // Once sent, the SDK crash leaves saved_exception_crash, and its text stays in
        // saved_exception_crash_last.
        await(() -> !LocalStorage.getInstance().contains("saved_exception_crash"), 30);
        assertTrue(LocalStorage.getInstance().getString("saved_exception_crash_last", "").contains("NullPointerException"));
    }

    @Test
    public void theSameSdkCrashIsStoredAgainOnlyAfter24Hours() {
        Exception crash = new Exception(new IllegalStateException("repeated", thrownBySdk()));
        LocalStorage storage = LocalStorage.getInstance();
        storage.remove("saved_exception_crash");
        storage.putString("saved_exception_crash_last", AppUtils.stackTraceToString(crash));
        // 23 hours after the last identical crash is inside the window, so handleCrash returns
        // false and stores nothing. At 25 hours it returns true and stores the trace.
        storage.putLong("saved_exception_crash_last_time", System.currentTimeMillis() - 23 * 3600_000L);
        assertFalse(CrashReporter.INSTANCE.handleCrash(crash));
        assertNull(storage.getString("saved_exception_crash", null));

        storage.putLong("saved_exception_crash_last_time", System.currentTimeMillis() - 25 * 3600_000L);
        assertTrue(CrashReporter.INSTANCE.handleCrash(crash));
        assertEquals(AppUtils.stackTraceToString(crash), storage.getString("saved_exception_crash", null));
    }

    @Test
    public void aStalledMainThreadIsReportedAsAnAnr() throws InterruptedException {
        ReportsTest.startSdk();
        // Robolectric runs tests on its main thread, so sleeping here leaves that thread
        // unresponsive.
        Thread.sleep(11_000);
        await(() -> !events("app_anr").isEmpty());
        assertTrue(events("app_anr").get(0).getAsJsonObject("meta").get("data").getAsString().contains("Application Not Responding"));
    }

    /** An exception thrown inside an SDK class. */
    private static Throwable thrownBySdk() {
        // A null argument makes isFromSdk throw inside CrashReporter, giving a trace that starts
        // in SDK code.
        try {
            CrashReporter.INSTANCE.isFromSdk(null);
            throw new AssertionError("no exception");
        } catch (NullPointerException e) {
            return e;
        }
    }

    private List<JsonObject> events(String type) {
        return reports.reports("event").stream().map(r -> r.fields).filter(f -> f.get("type").getAsString().equals(type)).collect(Collectors.toList());
    }
}
