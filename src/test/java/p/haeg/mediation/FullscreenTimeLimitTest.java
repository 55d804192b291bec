/*
 * Checks that a publisher interstitial time limit makes InterstitialLoader close the shown
 * full-screen activity once the limit passes, and that a limit of zero yields no ad to watch.
 * limitFor rebuilds the start-up configuration in the SdkHolder, AppConfig and SdkManager
 * singletons before building the loader. That state is shared, so forgetConfiguration must clear
 * it after each test.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.appharbr.sdk.configuration.AHSdkConfiguration;
import com.appharbr.sdk.engine.AdSdk;
import com.lanlevio.adview.AppLovinFullscreenActivity;
import com.lanlevio.impl.mediation.ads.MaxAdServer;
import com.lanlevio.mediation.ads.MaxInterstitialAd;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ConfigServer;

/** A3 time limit: a shown interstitial whose limit passes is closed; no limit, no closing. */
@RunWith(RobolectricTestRunner.class)
public class FullscreenTimeLimitTest {

    /**
     * Clears the SDK configuration and the init flag limitFor set, so the next test starts with no
     * publisher limit.
     */
    @After
    public void forgetConfiguration() {
        SdkManager.INSTANCE.setSdkConfiguration(null);
        SdkManager.INSTANCE.getInitRequested().set(false);
    }

    @Test
    public void interstitialIsClosedWhenItsTimeLimitPasses() throws Exception {
        InterstitialLoader limit = limitFor(1);
        Activity shown = showInterstitial();
        // The events data is filled and subscribed to the loader's own bus before the display
        // event is published with the shown activity.
        limit.fillEventsData();
        EventBus bus = limit.getEventBus();
        bus.subscribeAll(limit.getEventsData());
        bus.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, shown);
        // Polls at most 40 times; each pass advances the main looper 100 ms of virtual time and
        // also sleeps 100 ms of real time, so a one-second limit has about four seconds on both
        // clocks to close the activity.
        for (int i = 0; i < 40 && !shown.isFinishing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(shown.isFinishing());
        // Without a publisher limit the ad is not watched.
        assertNull(limitFor(0).getAdIfAllowed());
    }

    /** The configuration as the start-up leaves it: publisher limit, block list with the limit feature on. */
    private static InterstitialLoader limitFor(int seconds) throws Exception {
        // The block list is edited before it is stored: fullscreenRate is forced to 1 and the
        // ff.fc entry is written, then the settings are reloaded, and the loader is built last so
        // it sees all of them.
        JSONObject blockList = new JSONObject(ConfigServer.read("block_list.json"));
        JSONObject settings = blockList.getJSONObject("sdk_settings").put("fullscreenRate", 1);
        settings.getJSONObject("ff").put("fc", new JSONObject().put("e", true).put("mt", 1).put("usan", new org.json.JSONArray()));
        SdkHolder.INSTANCE.getBlockListConfig().storeConfig(blockList.toString());
        AppConfig.INSTANCE.loadSettings();
        SdkManager.INSTANCE.setSdkConfiguration(new AHSdkConfiguration.Builder("key").withInterstitialTimeout(seconds).build());
        SdkManager.INSTANCE.getInitRequested().set(true);
        InterstitialLoader loader = new InterstitialLoader(new EventBus(CoroutineHolder.INSTANCE.getDefaultScope()),
                CoroutineHolder.INSTANCE.getDefaultScope(), AdSdk.MAX, AdSdk.APPLOVIN, List.of(AppLovinFullscreenActivity.class.getName()));
        // For a positive limit the loader must offer an ad at once, so a setup failure shows up
        // here instead of as an activity that never finishes.
        if (seconds > 0) assertFalse(loader.getAdIfAllowed() == null);
        return loader;
    }

    private static Activity showInterstitial() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // An empty HTML creative is enough, since only the full-screen activity's closing is
        // checked.
        MaxAdServer.serve("unit-limit", new MaxAdServer.Creative("AppLovin", "", "p1", "c1", "<html></html>"));
        MaxInterstitialAd ad = new MaxInterstitialAd("unit-limit", null, host);
        ad.loadAd();
        ad.showAd();
        return Robolectric.buildActivity(AppLovinFullscreenActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
