/*
 * Starts the ad-quality SDK the way an app launch does, under Robolectric, and checks how its
 * config services fetch, cache and refresh the SDK config, block list and wrapper script. Every
 * test first runs startApp, which clears the SDK's shared state, starts the config server,
 * launches the app activity and waits for AppHarbr to report initialised. stopRounds then cancels
 * the periodic synchronizer so no round runs into the next test. The tests check the requests the
 * server received, the files and keys LocalStorage wrote, and what SdkHolder holds in memory.
 * fetch runs one suspending SdkConfigService.fetch to completion, and await polls a condition
 * while draining the main looper.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.appharbr.sdk.engine.AppHarbr;
import com.fakerandroid.boot.FakerActivity;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ConfigServer;
import standin.server.StandInServer;

/** A1: the ad-quality SDK's start-up from the app's start, and the configuration rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class AdQualityStartupTest {
    /**
     * Started again in each startApp; tests add routes to it and read what it received.
     */
    private StandInServer server;

    @Before
    public void startApp() {
        // The SDK's singletons outlive a test: each test starts from empty prefs and an uninitialised SDK.
        if (LocalStorage.getInstance() != null) LocalStorage.prefs.edit().clear().commit();
        // Clearing the initializing flag lets the activity launch below begin a new initialisation
        // rather than meet one left from an earlier test.
        SdkManager.INSTANCE.getInitializing().set(false);
        server = ConfigServer.start();
        // Event posts to the gateway during start-up get a plain success reply with an empty JSON
        // body.
        server.route("gateway.example", "/api/event", request -> StandInServer.Response.ok("{}"));
        // Drops whatever was recorded so far, so the assertions count only requests made by the
        // launch that follows.
        server.clear();
        // Setting up the app's activity is what starts the SDK.
        Robolectric.buildActivity(FakerActivity.class).setup();
        // Fails the test if initialisation has not finished within await's 10 second limit.
        await(AppHarbr::isInitialized);
    }

    @After
    public void stopRounds() {
        // A synchronizer left running could fetch or write storage while the next test is
        // resetting it.
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    @Test
    public void startFetchesAndCachesTheThreeConfigs() throws Exception {
        // The first start asks the compiled config host; a block list in memory moves the requests to its apiUrl.
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("/api/bl/a7c3e91f-game-android")).count());
        assertEquals(1, server.received().stream().filter(r -> r.path.equals("/api/sdk_config/android")).count());
        assertEquals(1, server.received(ConfigServer.SCRIPT_HOST).size());
        File dir = new File(LocalStorage.storageDir);
        // Both sides are parsed and serialised again, so the cached sdk_c.json must match the
        // served config in content; only formatting may differ.
        assertEquals(new JSONObject(ConfigServer.read("sdk_config.json")).toString(), new JSONObject(read(dir, "sdk_c.json")).toString());
        assertTrue(new File(dir, "bl_ge.txt").length() > 0 && new File(dir, "wrapper.js").length() > 0);
        // The apiUrl held from the block list is the gateway base that later config requests go
        // to.
        assertEquals("//gateway.example/api/", SdkHolder.INSTANCE.getBlockListHolder().getString("apiUrl", ""));
        String script = SdkHolder.INSTANCE.getDataHelper().getWrapperScript();
        // The wrapper script in memory must carry the config's minSize and no unfilled #{cfg}
        // placeholder.
        assertTrue(script.contains("\"minSize\":50") && !script.contains("#{cfg}"));
    }

    @Test
    public void failedServerFallsBackToTheCacheElseStops() throws Exception {
        // With both hosts answering 500, no fetch of the SDK config can succeed.
        server.route(ConfigServer.CONFIG_HOST, "/api/sdk_config/", request -> StandInServer.Response.status(500, "down"));
        server.route("gateway.example", "/api/sdk_config/", request -> StandInServer.Response.status(500, "down"));
        LocalStorage storage = LocalStorage.getInstance();
        // Without the existence flag there is no cache to fall back on, so the failed fetch must
        // end as FAILURE_AND_STOP.
        storage.remove("ge_sdk_c_exist");
        assertEquals(ResultCode.FAILURE_AND_STOP, fetch(new SdkConfigService()));

        // Writes the cache file together with the two keys the service reads for it: the existence
        // flag and the last-update time.
        storage.saveFile("sdk_c.json", ConfigServer.read("sdk_config.json"), "ge_sdk_c_exist", "sdk_c_last_update");
        // A last update of 0 makes the cache stale, so the service tries the failing server first
        // and then falls back to the cache, giving SUCCESS.
        storage.putLong("sdk_c_last_update", 0L);
        SdkConfigService service = new SdkConfigService();
        assertEquals(ResultCode.SUCCESS, fetch(service));
        // 259200000 ms is 3 days; reading delay_time from the cached file shows the fallback was
        // loaded.
        assertEquals(259200000L, service.getConfigJson().getLong("delay_time"));
    }

    @Test
    public void freshCacheIsReadUntilTheConfigHasMoreThanTwelveKeys() throws Exception {
        LocalStorage storage = LocalStorage.getInstance();
        JSONObject config = new JSONObject(ConfigServer.read("sdk_config.json"));
        // Without spl the config has 12 keys, one short of the count this test uses as the limit.
        config.remove("spl");
        storage.saveFile("sdk_c.json", config.toString(), "ge_sdk_c_exist", "sdk_c_last_update");
        server.clear();
        SdkConfigService service = new SdkConfigService();
        fetch(service);
        // The fresh 12-key cache is loaded as it stands.
        assertEquals(12, service.getConfigJson().length());

        config.put("spl", new org.json.JSONArray());
        storage.saveFile("sdk_c.json", config.toString(), "ge_sdk_c_exist", "sdk_c_last_update");
        fetch(service);
        // After spl is added back, the same service instance reads the cache again and now holds
        // 13 keys.
        assertEquals(13, service.getConfigJson().length());

        // The cache now holds an empty object, yet the service keeps its 13 keys: a config with
        // more than 12 keys is not read again while fresh.
        storage.saveFile("sdk_c.json", "{}", "ge_sdk_c_exist", "sdk_c_last_update");
        fetch(service);
        assertEquals(13, service.getConfigJson().length());
        // None of the three fetches reached the network, because each time the cache counted as
        // fresh.
        assertTrue(server.received(ConfigServer.CONFIG_HOST).isEmpty() && server.received("gateway.example").stream().noneMatch(r -> r.path.contains("sdk_config")));
    }

    @Test
    public void roundsRepeatAtTheShortestExpiry() throws Exception {
        // b_delay_time is set to 300 so that the block list's expiry is the shortest one and sets
        // the pace of the rounds.
        JSONObject config = new JSONObject(ConfigServer.read("sdk_config.json")).put("b_delay_time", 300);
        // The served body carries the whole config URL-encoded under the key json.
        String body = new JSONObject().put("json", java.net.URLEncoder.encode(config.toString(), java.nio.charset.StandardCharsets.UTF_8)).toString();
        server.route("gateway.example", "/api/sdk_config/android", request -> StandInServer.Response.ok(body));
        // A stale last update makes the first round fetch from the server.
        LocalStorage.getInstance().putLong("sdk_c_last_update", 0L);
        server.clear();
        List<ResultCode> results = new CopyOnWriteArrayList<>();
        // Rounds run on the IO dispatcher and append their results from there, so results must be
        // a list that can be read while it is written.
        ServiceRunner.INSTANCE.startSynchronizer(Dispatchers.getIO(), Dispatchers.getIO(), results::add,
                SdkHolder.INSTANCE.getBlockListConfig(), SdkHolder.INSTANCE.getSdkConfig(), SdkHolder.INSTANCE.getDataHelper());
        await(() -> results.size() >= 3);
        // The first round reports SUCCESS and every later round reports SUCCESS_PERIODIC.
        assertEquals(List.of(ResultCode.SUCCESS, ResultCode.SUCCESS_PERIODIC, ResultCode.SUCCESS_PERIODIC), results.subList(0, 3));
        // At least two block-list requests show that later rounds fetch again at the short expiry.
        assertTrue(server.received("gateway.example").stream().filter(r -> r.path.startsWith("/api/bl/")).count() >= 2);
        // The periodic rounds never ask the script host again.
        assertTrue(server.received(ConfigServer.SCRIPT_HOST).isEmpty());
    }

    /**
     * Blocks the test thread until the suspending fetch finishes and returns its ResultCode; the
     * progress callback does nothing.
     */
    private static ResultCode fetch(SdkConfigService service) throws InterruptedException {
        return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, (scope, continuation) -> service.fetch(result -> { }, continuation));
    }

    private static String read(File dir, String name) {
        try {
            // Uses the platform default charset; an IOException becomes an AssertionError so the
            // test fails.
            return new String(java.nio.file.Files.readAllBytes(new File(dir, name).toPath()));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private static void await(BooleanSupplier condition) {
        // A single 10 second deadline covers the whole wait.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Runs the tasks posted to the main looper within the next 50 ms, so work handed back
            // to the main thread can finish.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives background threads time to move on between checks.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a wait that runs out fails with
        // "timed out".
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A network's format entry in the SDK config that holds no object (a string or null) leaves that format at its defaults. */
    @Test
    public void formatEntryThatIsNotAnObjectKeepsTheDefaults() throws Exception {
        // One format holds a string and the other holds JSON null; each parser below must still
        // return a non-null default config.
        JSONObject network = new JSONObject("{\"banner\": \"x\", \"interstitial\": null}");
        assertNotNull(new AdNetworkConfig(network).getViewConfig());
        assertNotNull(new UnityBannerConfig(network).getWvConfig());
        assertNotNull(new BannerConfig(network).getWebView());
        assertNotNull(new FviewConfigParser(network).getDataConfig());
        assertNotNull(new AdConfigHolder(network, "interstitial").getWebViewConfig());
    }
}
