package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static p.haeg.mediation.MaxHookTest.BLOCKED;
import static p.haeg.mediation.MyTargetAdsTest.await;

import android.app.Activity;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.fakerandroid.boot.FakerActivity;
import com.zandex.mobile.ads.banner.BannerAdEventListener;
import com.zandex.mobile.ads.banner.BannerAdView;
import com.zandex.mobile.ads.common.AdRequestError;
import com.zandex.mobile.ads.common.ImpressionData;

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

/** Issue 14, Yandex: its banner handed to the entry class is checked by the Yandex adapters (full-screen ads: see the README). */
@RunWith(RobolectricTestRunner.class)
public class YandexAdsTest {
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + List.of(reasons));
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
        CreativeServer.serve("yandex", "y-b1", new CreativeServer.Creative("ya-b1", BLOCKED));
        BannerAdView view = new BannerAdView(activity);
        view.setAdUnitId("y-b1");
        activity.setContentView(view);
        List<String> app = new CopyOnWriteArrayList<>();
        BannerAdEventListener own = new BannerAdEventListener() {
            public void onAdLoaded() { app.add("loaded"); }
            public void onAdFailedToLoad(AdRequestError error) { app.add("failed"); }
            public void onAdClicked() { }
            public void onLeftApplication() { }
            public void onReturnedToApplication() { }
            public void onImpression(ImpressionData impressionData) { app.add("impression"); }
        };
        view.setBannerAdEventListener(AppHarbr.addBannerView(AdSdk.YANDEX, view, own, ahListener));
        view.loadAd();
        await(() -> app.contains("loaded"), null);
        await(() -> !heard.isEmpty(), (WebView) view.getChildAt(0));
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(view, AdFormat.BANNER).getAdStateResult());
    }
}
