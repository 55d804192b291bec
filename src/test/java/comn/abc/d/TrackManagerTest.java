/*
 * Checks TrackManager and TrackDataUtils against a TrackingServer field started when each test
 * instance is built, with the shared instance and server records reset before each test and the
 * heartbeat cancelled after. The reporting tests init TrackDataUtils with their own oaid, and
 * events() keeps only the records carrying it. The heartbeat test reads TrackManager's fields
 * directly and moves the main looper's clock with idleFor instead of sleeping.
 */
package comn.abc.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.zl.commom.TrackDataUtils;
import com.zl.commom.track.TrackLogType;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.server.TrackingServer;

/** The rules usage tracking rests on: init first, batching, heartbeat intervals, foreground time. */
@RunWith(RobolectricTestRunner.class)
public class TrackManagerTest {
    private final TrackingServer server = TrackingServer.start();

    @Before
    public void freshTracking() {
        // Clearing the shared instance and the server's records before each test keeps state from
        // carrying over.
        TrackManager.instance = null;
        server.clear();
    }

    @After
    public void stopHeartbeat() {
        // Ends the heartbeat task so it does not outlive the test.
        TrackManager.getInstance().cancelHeartbeat();
    }

    private static TrackManager init(String oaid) {
        // Channel and game names are fixed; only the oaid differs, which is what events() filters
        // on.
        TrackDataUtils.getInstance().init(RuntimeEnvironment.getApplication(), "ch", oaid, "game");
        return TrackManager.getInstance();
    }

    @Test
    public void reportBeforeInitIsRefused() {
        try {
            // Reporting before init throws IllegalStateException, and the message names the init
            // call to make first.
            TrackDataUtils.getInstance().reportLog(TrackLogType.init, "x");
            fail("report before init accepted");
        } catch (IllegalStateException e) {
            assertTrue(e.getMessage().contains("TrackDataUtils.getInstance().init"));
        }
    }

    @Test
    public void twentyEventsGoAtOnceFewerOnTheTimer() throws Exception {
        init("oaid-batch");
        for (int i = 0; i < 20; i++) {
            TrackDataUtils.getInstance().reportCustomLog("e" + i, null, null);
        }
        // Twenty queued events go out without the timer; awaitEvents polls at most 50 times 100
        // ms, about five seconds.
        awaitEvents(20);
        TrackDataUtils.getInstance().reportCustomLog("late", null, null);
        // Alone it waits for the flush timer.
        assertEquals(20, events().size());
        // The single late event arrives only when the flush timer fires, within the same
        // five-second poll.
        awaitEvents(21);
        assertEquals("late", events().get(20).get("eventName").getAsString());
    }

    private void awaitEvents(int n) throws InterruptedException {
        // Stops early once n events are there, then asserts exactly n, so more events than
        // expected also fail.
        for (int i = 0; i < 50 && events().size() < n; i++) {
            Thread.sleep(100);
        }
        assertEquals(n, events().size());
    }

    /** This test's events: other tests' trackers may still be sending theirs. */
    private List<JsonObject> events() {
        return server.events().stream().filter(e -> e.has("oaid") && "oaid-batch".equals(e.get("oaid").getAsString())).collect(Collectors.toList());
    }

    @Test
    public void heartbeatIntervalsAndForegroundTime() {
        TrackManager tm = init("oaid-beat");
        // 60000 ms while no activity is started; starting one switches it to 5000 ms.
        assertEquals(60000L, tm.heartbeatIntervalMs);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(tm.foreground);
        assertEquals(5000L, tm.heartbeatIntervalMs);
        // idleFor advances the looper clock by ten seconds, so foregroundDuration reaches about
        // 10000 ms at stop, checked within 200 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        activity.pause().stop();
        assertEquals(60000L, tm.heartbeatIntervalMs);
        assertEquals(10000L, tm.foregroundDuration, 200L);
        // Stopping the only activity brings the started count back to 0 and the interval back to
        // 60000 ms.
        assertEquals(0, tm.startedActivityCount);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        // onStateChanged is called by hand after the idle hour so the manager re-reads its state;
        // -1 in heartbeatTaskId shows the task is gone.
        tm.onStateChanged();
        // An hour in background ends the heartbeat.
        assertEquals(-1L, tm.heartbeatTaskId);
        tm.accumulateDuration();
        // accumulateDuration folds the elapsed hour into backgroundDuration: 3600000 ms, within
        // 200.
        assertEquals(3600000L, tm.backgroundDuration, 200L);
        activity.start().resume();
        // Coming back to the foreground restarts the heartbeat at 5000 ms.
        assertEquals(5000L, tm.heartbeatIntervalMs);
    }
}
