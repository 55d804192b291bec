/*
 * Serves BLOCKED from CreativeServer for a banner zone and an interstitial zone and wraps the
 * app's own listeners with AppHarbr.addBannerView or addInterstitial. The outcome is checked in
 * three places: the heard list of the ahListener, AppHarbr.getAdResult, and the app list.
 * activity, app, heard and ahListener come from NetworkAdsTest. MaxHookTest.await polls with the
 * creative's WebView until the hook has reported.
 */
package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.adcolony.banner.AdColonyBannerWrapper;
import com.appharbr.sdk.engine.mediators.adcolony.interstitial.AdColonyInterstitialWrapper;
import com.bdcolony.sdk.AdColony;
import com.bdcolony.sdk.AdColonyAdView;
import com.bdcolony.sdk.AdColonyAdViewListener;
import com.bdcolony.sdk.AdColonyInterstitial;
import com.bdcolony.sdk.AdColonyInterstitialActivity;
import com.bdcolony.sdk.AdColonyInterstitialListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.ads.CreativeServer;

/** AdColony: the network's banner and interstitial handed to the entry class are checked by their hooks. */
@RunWith(RobolectricTestRunner.class)
public class AdColonyAdsTest extends NetworkAdsTest {
    /**
     * A page whose only content is an image from a domain the tests expect to be blocked, with
     * reason AdBlockReason.valueOf(1).
     */
    static final String BLOCKED = "<html><body><img src=\"https://cdn.bad-ads.example/pixel.png\"></body></html>";

    /**
     * Holds the creative's WebView once found; null at the first step and await calls of each
     * test.
     */
    private WebView page;

    @Test
    public void bannerCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("adcolony", "zone-banner", new CreativeServer.Creative("ac-1", BLOCKED));
        AdColonyBannerWrapper container = new AdColonyBannerWrapper(activity);
        activity.setContentView(container);
        AdColonyAdViewListener own = new AdColonyAdViewListener() {
            @Override
            public void onRequestFilled(AdColonyAdView ad) {
                app.add("filled");
                // The app's own listener puts the ad view into the container, where the test later
                // finds the WebView.
                container.addView(ad);
            }
        };
        // The listener addBannerView returns is what requestAdView gets; it still forwards to own,
        // which is why app records filled.
        AdColony.requestAdView(activity, "zone-banner", AppHarbr.addBannerView(AdSdk.ADCOLONY, container, own, ahListener));
        MaxHookTest.step(page);
        // The WebView is the first child of the ad view, itself the container's first child.
        page = (WebView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked BANNER [" + AdBlockReason.valueOf(1) + "]"), heard);
        // The block is stored against the container, so getAdResult on it returns BLOCKED.
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(container, AdFormat.BANNER).getAdStateResult());
        // Blocking does not stop the app's own fill callback.
        assertEquals(List.of("filled"), app);
    }

    @Test
    public void interstitialCallingABlockedDomainIsBlocked() {
        CreativeServer.serve("adcolony", "zone-inter", new CreativeServer.Creative("ac-2", BLOCKED));
        // The fill callback may run on another thread than the test's, hence a copy-on-write list.
        List<AdColonyInterstitial> filled = new CopyOnWriteArrayList<>();
        AdColonyInterstitialListener own = new AdColonyInterstitialListener() {
            @Override
            public void onRequestFilled(AdColonyInterstitial ad) {
                filled.add(ad);
            }

            @Override
            public void onOpened(AdColonyInterstitial ad) {
                app.add("opened");
            }
        };
        AdColonyInterstitialWrapper wrapper = new AdColonyInterstitialWrapper();
        AdColony.requestInterstitial(activity, "zone-inter", AppHarbr.addInterstitial(AdSdk.ADCOLONY, wrapper, own, ahListener));
        MaxHookTest.await(() -> !filled.isEmpty(), page);
        filled.get(0).show();
        // show only asks for AdColonyInterstitialActivity; building it from the recorded intent
        // shows the creative, whose WebView is the content frame's first child.
        Activity screen = Robolectric.buildActivity(AdColonyInterstitialActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        MaxHookTest.await(() -> !heard.isEmpty(), page);
        assertEquals(List.of("blocked INTERSTITIAL [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(wrapper, AdFormat.INTERSTITIAL).getAdStateResult());
        // The app's onOpened still runs although the ad is blocked.
        assertEquals(List.of("opened"), app);
    }
}
