/*
 * Checks ad muting: the mediation SDKs are muted when the app starts, and an ad's video player
 * handed to the player flow is muted. An autoplay-with-sound report is sent only when the player
 * started audible. Before each test, startApp resets the muted flag and the SDK-initializing flag,
 * clears reports, launches the app and waits for AppHarbr to initialize; stopRounds cancels the
 * synchronizer after each test. Tests publish ON_PARAMS_READY before ON_AD_PLAYER_DATA_READY on a
 * bus built by playerFlow. await advances the main looper while polling, which lets asynchronous
 * muting and reporting finish.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.configuration.ConfigurationHolder;
import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fakerandroid.boot.FakerActivity;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.gms.bds.MobileAds;
import com.lanlevio.sdk.AppLovinSdk;
import com.nbridge.msdk.playercommon.exoplayer2.SimpleExoPlayer;
import com.unity3d.tervices.ads.video.VideoPlayerView;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import kotlinx.coroutines.Dispatchers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ConfigServer;
import standin.server.ReportServer;

/** A10: the mediation SDKs muted at start-up; an ad's video player muted and its autoplay with sound reported. */
@RunWith(RobolectricTestRunner.class)
public class MutingTest {
    /**
     * Media item URL given to every test ExoPlayer.
     */
    private static final String VIDEO = "https://cdn.video.example/ad.mp4";
    private ReportServer reports;
    private FakerActivity app;

    @Before
    public void startApp() {
        ConfigServer.start();
        // The report server is started here, and autoplayReports reads from it.
        reports = ReportServer.start();
        // Cleared so reports from earlier tests do not count as this test's autoplay report.
        reports.clear();
        // Unmuted first, so a muted state seen later must come from the app's start-up.
        MobileAds.setAppMuted(false);
        // Resets the initializing flag so SdkManager starts again for this app instance.
        SdkManager.INSTANCE.getInitializing().set(false);
        app = Robolectric.buildActivity(FakerActivity.class).setup().get();
        // Tests run only after AppHarbr has initialized.
        await(AppHarbr::isInitialized);
    }

    @After
    public void stopRounds() {
        // Stops the synchronizer so its rounds do not carry over into the next test.
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    @Test
    public void startMutesTheMediationSdksAndAnAudibleInterstitialVideoIsMutedAndReported() {
        // Start-up mutes both AdMob and AppLovin.
        await(() -> MobileAds.isAppMuted() && AppLovinSdk.getInstance(app).getSettings().isMuted());

        List<Object> durations = new CopyOnWriteArrayList<>();
        EventBus bus = playerFlow(durations);
        // Starts at full volume, which is what makes the ad "audible".
        ExoPlayer player = playing(1f);
        // Params come first so the player event that follows can be tied to this unit.
        bus.publish(AdEvent.ON_PARAMS_READY, new AdPayload("unit-video", AdSdk.MAX));
        bus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, player);

        await(() -> !autoplayReports().isEmpty());
        assertEquals(0f, player.getVolume(), 0f);
        // The only duration recorded is the media item's 30 000 ms set by playing().
        assertEquals(List.of(30_000L), durations);
        // The report's meta.adup carries the unit id from the AdPayload.
        assertEquals("unit-video", autoplayReports().get(0).fields.getAsJsonObject("meta").get("adup").getAsString());
    }

    @Test
    public void onlyAnAdThatStartsWithSoundIsReportedAndOneThatBecomesReadyIsMutedThen() {
        List<Object> durations = new CopyOnWriteArrayList<>();
        EventBus bus = playerFlow(durations);
        bus.publish(AdEvent.ON_PARAMS_READY, new AdPayload("unit-silent", AdSdk.MAX));
        bus.publish(AdEvent.ON_AD_PLAYER_DATA_READY, playing(0f));
        // Waits until the flow has handled the silent player, then gives it 500 ms more to produce
        // a report it should not send.
        await(() -> durations.size() == 1);
        idle(500);
        assertTrue(autoplayReports().isEmpty());

        // A player with media but not yet prepared: it is not ready, and its volume is still the
        // default 1.
        ExoPlayer later = new ExoPlayer();
        later.setMediaItem(VIDEO, 15_000L);
        EventBus other = playerFlow(durations);
        other.publish(AdEvent.ON_PARAMS_READY, new AdPayload("unit-later", AdSdk.MAX));
        other.publish(AdEvent.ON_AD_PLAYER_DATA_READY, later);
        idle(300);
        // Not muted before it becomes ready.
        assertEquals(1f, later.getVolume(), 0f);
        // Preparing makes it ready, which triggers muting and the report.
        later.prepare();
        await(() -> !autoplayReports().isEmpty());
        assertEquals(0f, later.getVolume(), 0f);
        // Index 1 is this player's 15 000 ms; index 0 was the silent player's 30 000 ms.
        assertEquals(15_000L, durations.get(1));
    }

    @Test
    public void everyKindOfPlayerIsMutedOnlyWhileMutingIsAllowed() {
        // Three cases: mute requested, mute declined, and no configuration at all.
        for (AHSdkConfiguration config : new AHSdkConfiguration[]{new AHSdkConfiguration.Builder("key").withMuteAd(true).build(),
                new AHSdkConfiguration.Builder("key").withMuteAd(false).build(), null}) {
            // Muting is allowed only for a non-null configuration that asks for it; for example,
            // null gives false.
            boolean allowed = config != null && config.isMuted();
            ConfigurationHolder.setConfiguration(config);
            MobileAds.setAppMuted(false);
            // muteAds is expected to mute AdMob only in the allowed case.
            AdMuter.INSTANCE.muteAds();
            assertEquals(allowed, MobileAds.isAppMuted());

            ExoPlayer exoPlayer = playing(1f);
            SimpleExoPlayer vendorPlayer = new SimpleExoPlayer();
            Activity adActivity = Robolectric.buildActivity(Activity.class).setup().get();
            VideoPlayerView unityView = new VideoPlayerView(adActivity);
            unityView.play(20_000);
            adActivity.setContentView(unityView);
            List<PlayerInfo> infos = new CopyOnWriteArrayList<>();
            PlayerInfoListener listener = infos::add;
            // One tracker per kind of player (ExoPlayer, the vendor's SimpleExoPlayer, the Unity
            // view), each under a different network.
            new ExoPlayerPlaybackTracker(params(AdSdk.CHARTBOOST)).load(exoPlayer, listener);
            new ExoPlayerTracker(params(AdSdk.MINTEGRAL)).load(vendorPlayer, listener);
            new UnityVideoMuteHandler(params(AdSdk.UNITY)).load(adActivity, listener);
            idle(300);
            // The vendor copy's player becomes ready after its tracker listens to it.
            vendorPlayer.prepare(10_000L);
            idle(300);
            // Allowed means every player should end at volume 0; otherwise each should keep volume
            // 1.
            float expected = allowed ? 0f : 1f;
            assertEquals(expected, exoPlayer.getVolume(), 0f);
            assertEquals(expected, vendorPlayer.getVolume(), 0f);
            assertEquals(expected, unityView.getVolume(), 0f);
            // Each of the three trackers reports an UnMuted initial state when muting is allowed,
            // giving 3; when muting is not allowed, no such report appears.
            assertEquals(allowed ? 3 : 0, infos.stream().filter(i -> i.getInitialPlaybackState() == MuteState.UnMuted).count());
        }
        // The block list's autoplay-sound feature off: the publisher's wish alone does not mute.
        ConfigurationHolder.setConfiguration(new AHSdkConfiguration.Builder("key").withMuteAd(true).build());
        // The stored block list is rewritten with the autoplay-sound flag off; this works only if
        // block_list.json contains that exact text.
        SdkHolder.INSTANCE.getBlockListConfig().storeConfig(ConfigServer.read("block_list.json").replace("\"aps\": {\"e\": true}", "\"aps\": {\"e\": false}"));
        assertFalse(AdMuter.INSTANCE.isMutingAllowed());
    }

    private static PlayerParams params(AdSdk network) {
        // Only the network varies between trackers; format, response type, scopes and config owner
        // are fixed.
        return new PlayerParams(network, AdFormat.INTERSTITIAL, ResponseType.MRAID, CoroutineHolder.INSTANCE.getDefaultScope(),
                AdObjectType.UNCACHEABLE, Dispatchers.getDefault(), Dispatchers.getMain(), null, PlayerConfigOwner.AD, null);
    }

    /** The ad's player flow as AdFeaturesManager starts it: the handler's events subscribed on the ad's bus. */
    private static EventBus playerFlow(List<Object> durations) {
        EventBus bus = new EventBus(CoroutineHolder.INSTANCE.getDefaultScope());
        ExoPlayerPlaybackTracker muter = new ExoPlayerPlaybackTracker(params(AdSdk.CHARTBOOST));
        PlayerEventsHandler handler = new PlayerEventsHandler(CoroutineHolder.INSTANCE.getDefaultScope(), bus, muter);
        // The handler's events data is filled before the bus subscribes to it.
        handler.fillEventsData();
        bus.subscribeAll(handler.getEventsData());
        // Records each reported duration; returning Unit.INSTANCE satisfies the Kotlin function
        // type.
        bus.subscribe(AdEvent.ON_PLAYER_DURATION_READY, (Object d) -> { durations.add(d); return kotlin.Unit.INSTANCE; });
        return bus;
    }

    private static ExoPlayer playing(float volume) {
        ExoPlayer player = new ExoPlayer();
        player.setMediaItem(VIDEO, 30_000L);
        player.setVolume(volume);
        player.prepare();
        player.play();
        return player;
    }

    /** The autoplay-with-sound reports the report stand-in has received. */
    static List<ReportServer.Report> autoplayReports() {
        // Keeps only reports that carry an eventType equal to the AUTOPLAY_SOUND code; reports
        // without one are skipped.
        return ReportServer.start().reports("report").stream().filter(r -> r.fields.has("eventType")
                && r.fields.get("eventType").getAsInt() == AdActionType.AUTOPLAY_SOUND.getCode()).collect(java.util.stream.Collectors.toList());
    }

    private static void idle(long millis) {
        // Waits until the wall clock passes the end time, advancing the looper while it waits.
        long end = System.currentTimeMillis() + millis;
        await(() -> System.currentTimeMillis() > end);
    }

    private static void await(BooleanSupplier condition) {
        // Allows 10 seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round advances the main looper by 50 ms of virtual time and sleeps 50 ms of
            // real time, so both main-thread and background work can progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more after the loop, so a timeout fails with this message.
        assertTrue("condition not met in 10 s", condition.getAsBoolean());
    }
}
