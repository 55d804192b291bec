/*
 * Drives AdQualityAdapterManager.verifyAd, from AppHarbr.useAsDirectMediation, with a Chartboost
 * banner handed over as if by XMediator; the single App listener mediation records every callback
 * as a string. startApp launches the app and takes the manager, and stopRounds cancels the
 * synchronizer after each test.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.zalvemex.sdk.ads.Banner;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ads.CreativeServer;
import standin.server.ConfigServer;

/**
 * Direct mediation (A7) through the manager the entry class gives: the mediator hands over the ad its waterfall
 * loaded and the app's AdQualityListener hears the verdict, a timeout when none comes, or the version mismatch.
 */
@RunWith(RobolectricTestRunner.class)
public class DirectMediationAdsTest {
    private final DirectMediationVerdictTest.App mediation = new DirectMediationVerdictTest.App();
    private Activity activity;
    private AdQualityAdapterManager manager;

    @Before
    public void startApp() {
        activity = MaxHookTest.launchApp().get();
        manager = AppHarbr.useAsDirectMediation();
    }

    @After
    public void stopRounds() {
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    /** A banner already on screen with a clean creative: the web-view check finds nothing, so no verdict comes. */
    @Test
    public void noVerdictInTimeIsATimeout() throws Exception {
        Banner banner = chartboostBanner(MaxHookTest.CLEAN);
        banner.show();
        // DO_NOT_WAIT is returned right away, yet the listener still gets a TIMEOUT verdict later.
        assertEquals(VerificationStatus.DO_NOT_WAIT, verify(banner));
        // Ten rounds of page scripts run without a verdict, because the clean creative has no
        // incident to report.
        for (int i = 0; i < 10; i++) MaxHookTest.step((WebView) banner.getChildAt(0));
        assertEquals(List.of(), mediation.heard);
        // Waits for the default timeout plus a 3 second margin for the listener's not-verified
        // latch.
        assertTrue(mediation.notVerified.await(SdkConstants.DEFAULT_AD_QUALITY_TIMEOUT_MS + 3000, TimeUnit.MILLISECONDS));
        assertEquals(List.of("not verified TIMEOUT Chartboost"), mediation.heard);
    }

    @Test
    public void aNetworkVersionOutsideTheSupportedOnesIsNotVerified() throws Exception {
        JSONObject config = new JSONObject(ConfigServer.read("sdk_config.json"));
        // Chartboost's supported list now holds only 9.8.0, which the installed Chartboost SDK,
        // 9.7.0 in the last test of DirectMediationVerdictTest, is not.
        config.getJSONObject("native_ad_support").put("chartboost", new JSONArray("[{\"ad_ver\": \"9.8.0\", \"sdk_ver\": \"2.0\"}]"));
        SdkHolder.INSTANCE.getSdkConfig().storeConfig(config.toString());
        // Reloaded so the adapter manager uses the stored config rather than the one it read at
        // start.
        AdapterManager.getInstance().reload();
        assertEquals(VerificationStatus.DO_NOT_WAIT, verify(chartboostBanner(MaxHookTest.CLEAN)));
        // The mismatch is heard as soon as verifyAd returns, with no waiting.
        assertEquals(List.of("not verified ADAPTER_VERSION_MISMATCH Chartboost"), mediation.heard);
    }

    private Banner chartboostBanner(String html) {
        // The location cb-dm and creative id cb-c2 must match the arguments verify passes.
        CreativeServer.serve("chartboost", "cb-dm", new CreativeServer.Creative("cb-c2", html));
        Banner banner = new Banner(activity, "cb-dm");
        activity.setContentView(banner);
        banner.cache();
        return banner;
    }

    private VerificationStatus verify(Banner banner) {
        return manager.verifyAd(AdSdk.XMEDIATOR, AdFormat.BANNER, banner, null, AdSdk.CHARTBOOST, "unit-1", "cb-dm", null, "cb-c2", null, mediation);
    }
}
