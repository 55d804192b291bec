package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MaxHookTest.await;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.fakerandroid.boot.FakerActivity;
import com.unity3d.tervices.banners.BannerErrorInfo;
import com.unity3d.tervices.banners.BannerView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ads.CreativeServer;
import standin.server.ConfigServer;
import standin.server.ReportServer;

/** Issue 12: Unity Ads banners handed to the entry class are checked. */
@RunWith(RobolectricTestRunner.class)
public class UnityAdsTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + List.of(reasons));
    private final List<String> app = new CopyOnWriteArrayList<>();
    private Activity activity;

    @Before
    public void startApp() {
        if (LocalStorage.getInstance() != null) LocalStorage.prefs.edit().clear().commit();
        SdkManager.INSTANCE.getInitializing().set(false);
        ConfigServer.start();
        ReportServer.start();
        activity = Robolectric.buildActivity(FakerActivity.class).setup().get();
        await(AppHarbr::isInitialized, null);
    }

    @After
    public void stopRounds() {
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }

    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("unity", "banner-1", new CreativeServer.Creative("c-banner", BLOCKED));
        BannerView banner = new BannerView(activity, "banner-1");
        activity.setContentView(banner);
        BannerView.IListener own = new BannerView.IListener() {
            public void onBannerLoaded(BannerView bannerView) { app.add("loaded"); }
            public void onBannerShown(BannerView bannerView) { app.add("shown"); }
            public void onBannerClick(BannerView bannerView) { }
            public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo errorInfo) { app.add("failed"); }
            public void onBannerLeftApplication(BannerView bannerView) { }
        };
        // The hook takes the app's listener from the view and puts its own there.
        banner.setListener(own);
        AppHarbr.addBannerView(AdSdk.UNITY, banner, own, ahListener);
        banner.load();
        await(() -> banner.getChildCount() > 0, null);
        await(() -> !heard.isEmpty(), (WebView) banner.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(banner, AdFormat.BANNER).getAdStateResult());
        assertEquals(List.of("loaded"), app);
    }
}
