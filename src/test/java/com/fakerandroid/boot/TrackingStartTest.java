package com.fakerandroid.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import comn.abc.d.TrackManager;
import java.util.List;
import java.util.function.Predicate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import standin.server.TrackingServer;

/** Jobs T1 and T2 as the app's start sets them going. */
@RunWith(RobolectricTestRunner.class)
public class TrackingStartTest {
    private final TrackingServer server = TrackingServer.start();

    @Before
    public void freshTracking() throws Exception {
        TrackManager.instance = null;
        java.lang.reflect.Field checker = com.zl.commom.utils.SecurityChecker.class.getDeclaredField("instance");
        checker.setAccessible(true);
        checker.set(null, null);
        server.clear();
    }

    @After
    public void stopHeartbeat() {
        TrackManager.getInstance().cancelHeartbeat();
    }

    /** T1: the init log and, when the user leaves the app, a background heartbeat reach the server. */
    @Test
    public void startTracksInitAndLifecycle() throws Exception {
        ActivityController<FakerActivity> app = Robolectric.buildActivity(FakerActivity.class).setup();
        app.pause().stop();
        JsonObject init = await(e -> "init".equals(name(e)));
        assertEquals("local-device-oaid", init.get("oaid").getAsString());
        String session = TrackManager.getInstance().sessionId;
        JsonObject beat = await(e -> "heartbeat".equals(name(e))
                && session.equals(e.getAsJsonObject("eventValue").get("sessionId").getAsString()) && !e.getAsJsonObject("eventValue").get("isForeground").getAsBoolean()).getAsJsonObject("eventValue");
        // Sent on pause: the activity is still started once, no longer resumed.
        assertEquals(1, beat.get("startedCount").getAsInt());
        assertEquals(0, beat.get("resumedCount").getAsInt());
    }

    /** T2: the risk event reaches the server and the log shows the flags and the risk level. */
    @Test
    public void startChecksEnvironment() throws Exception {
        Robolectric.buildActivity(FakerActivity.class).setup();
        // The stand-in server is the process's proxy: the network check's proxy bit is hit.
        JsonObject risk = await(e -> "risk".equals(e.get("eventType").getAsString()));
        assertEquals("01", risk.get("checkNetwork").getAsString());
        assertTrue(ShadowLog.getLogsForTag("FakerActivity").stream().anyMatch(l ->
                l.msg.contains("\"checkNetwork\":true") && l.msg.endsWith("risk level 2")));
    }

    private static String name(JsonObject e) {
        return e.has("eventName") ? e.get("eventName").getAsString() : "";
    }

    private JsonObject await(Predicate<JsonObject> match) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            List<JsonObject> events = server.events();
            for (JsonObject e : events) {
                if (match.test(e)) {
                    return e;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("not received; got " + server.events());
    }
}
