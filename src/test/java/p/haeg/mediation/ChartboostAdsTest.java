package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.fakerandroid.boot.FakerActivity;
import com.lanlevio.impl.mediation.ads.CreativeWebView;
import com.zalvemex.sdk.ads.Banner;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ads.CreativeServer;
import standin.server.ConfigServer;
import standin.server.ReportServer;

/**
 * Issue 13, Chartboost: a direct mediator (XMediator) hands the Chartboost banner its waterfall loaded to the SDK; the
 * Chartboost banner verifier watches the creative's WebView and a creative calling a blocked domain is an incident on
 * display for the mediator's display listener.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartboostAdsTest {
    private Activity activity;

    @Before
    public void startApp() {
        if (LocalStorage.getInstance() != null) LocalStorage.prefs.edit().clear().commit();
        SdkManager.INSTANCE.getInitializing().set(false);
        ConfigServer.start();
        ReportServer.start();
        activity = Robolectric.buildActivity(FakerActivity.class).setup().get();
        InMobiAdsTest.await(AppHarbr::isInitialized);
    }

    @After
    public void stopRounds() {
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    @Test
    public void bannerThroughXMediatorCallingABlockedDomainIsAnIncidentOnDisplay() {
        CreativeServer.serve("chartboost", "cb-banner", new CreativeServer.Creative("cb-c1", MaxHookTest.BLOCKED));
        Banner banner = new Banner(activity, "cb-banner");
        activity.setContentView(banner);
        banner.cache();
        assertTrue(banner.isCached());
        DirectMediationVerdictTest.App mediation = new DirectMediationVerdictTest.App();
        DirectMediationVerdictTest.App display = new DirectMediationVerdictTest.App();
        AdQualityAdapterManager manager = AppHarbr.useAsDirectMediation();
        manager.verifyAd(AdSdk.XMEDIATOR, AdFormat.BANNER, banner, null, AdSdk.CHARTBOOST, "unit-1", "cb-banner", null, "cb-c1", null, mediation);
        banner.show();
        manager.loadVerifiedAd(AdFormat.BANNER, banner, null, AdSdk.CHARTBOOST, "unit-1", "cb-banner", null, "cb-c1", null, display);
        InMobiAdsTest.await(() -> !display.heard.isEmpty(), (CreativeWebView) banner.getChildAt(0));
        assertEquals(List.of("incident on display Chartboost [" + AdBlockReason.valueOf(1) + "]"), display.heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(banner, AdFormat.BANNER).getAdStateResult());
    }
}
