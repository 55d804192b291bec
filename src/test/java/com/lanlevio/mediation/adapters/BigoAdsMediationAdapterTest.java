/*
 * Drives BigoAdsMediationAdapter through MaxMediationHost for interstitial, rewarded, banner and
 * native ads and for its failure cases. Slot ids carry an app prefix, as app1- in app1-inter.
 * Before any load the signal fails with no bidder token; once the app1-inter load has completed it
 * starts with app1-, so the rewarded signal is collected only then and passed as that load's bid.
 * signalInto is shared with AdnMediationAdapterTest as a listener that appends signals and errors
 * alike to one list.
 */
package com.lanlevio.mediation.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.ads.AdUser.clickWatchAndClose;
import static standin.ads.AdUser.waitMillis;

import android.app.Activity;
import android.view.ViewGroup;
import com.fakerandroid.boot.FakerActivity;
import com.lanlevio.impl.mediation.MaxMediationHost;
import com.lanlevio.impl.mediation.MediatedAd;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.adapter.MaxAdapterError;
import com.lanlevio.mediation.adapter.listeners.MaxSignalCollectionListener;
import com.lanlevio.mediation.nativeAds.MaxNativeAdView;
import com.lanlevio.sdk.AppLovinSdk;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BigoAdsMediationAdapterTest {
    static final String BIGO = BigoAdsMediationAdapter.class.getName();

    private Activity activity;
    private MaxMediationHost host;
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FakerActivity.class).setup().get();
        host = MaxMediationHost.of(AppLovinSdk.getInstance(activity));
    }

    /**
     * Loads without a bid; only the rewarded load passes one, by calling host.load directly.
     */
    private MediatedAd load(MaxAdFormat format, String slotId) {
        return host.load(BIGO, format, slotId, null, null, activity);
    }

    /**
     * Both callbacks append to the same list, so a test tells success from failure by the string
     * itself, as with the no bidder token message.
     */
    static MaxSignalCollectionListener signalInto(List<Object> results) {
        return new MaxSignalCollectionListener() {
            @Override
            public void onSignalCollected(String signal) {
                results.add(signal);
            }

            @Override
            public void onSignalCollectionFailed(String errorMessage) {
                results.add(errorMessage);
            }
        };
    }

    @Test
    public void hostGetsEveryFormatFromBigo() {
        host.initialize(BIGO, null, activity, (status, message) -> results.add(status));
        host.collectSignal(BIGO, MaxAdFormat.INTERSTITIAL, activity, signalInto(results));
        // Init and the failed signal both land synchronously here: results holds both with no wait
        // in between.
        assertEquals(List.of(BigoAdsMediationAdapter.InitializationStatus.INITIALIZED_SUCCESS, "Signal collection failed: no bidder token"), results);

        MediatedAd interstitial = load(MaxAdFormat.INTERSTITIAL, "app1-inter");
        // Waits for the interstitial load; only after it does a signal come back, prefixed with
        // the slot's app.
        waitMillis(1000);
        host.collectSignal(BIGO, MaxAdFormat.REWARDED, activity, signalInto(results));
        // Index 2, after the init status and the earlier failed signal.
        assertTrue(((String) results.get(2)).startsWith("app1-"));
        MediatedAd rewarded = host.load(BIGO, MaxAdFormat.REWARDED, "app1-reward", null, (String) results.get(2), activity);
        MediatedAd banner = load(MaxAdFormat.BANNER, "app1-banner");
        MediatedAd nativeAd = load(MaxAdFormat.NATIVE, "app1-native");
        waitMillis(1000);

        host.show(interstitial, activity);
        clickWatchAndClose();
        host.show(rewarded, activity);
        clickWatchAndClose();
        host.show(banner, activity);
        banner.getAdView().performClick();
        host.show(nativeAd, activity);
        // The native ad view is read as the last child of the content frame, and clicking its
        // call-to-action button reports the click.
        ViewGroup content = activity.findViewById(android.R.id.content);
        ((MaxNativeAdView) content.getChildAt(content.getChildCount() - 1)).getCallToActionButton().performClick();

        assertEquals(List.of("loaded", "displayed", "clicked", "hidden"), interstitial.getEvents());
        assertEquals(List.of("loaded", "displayed", "videoStarted", "clicked", "videoCompleted", "rewarded", "hidden"), rewarded.getEvents());
        // Banner and native have no close step, so their events end at clicked.
        assertEquals(List.of("loaded", "displayed", "clicked"), banner.getEvents());
        assertEquals(List.of("loaded", "displayed", "clicked"), nativeAd.getEvents());
        // The native title is built from the creative id: Ad followed by a space and
        // getCreativeId().
        assertEquals("Ad " + nativeAd.getCreativeId(), nativeAd.getNativeAd().getTitle());
    }

    @Test
    public void errorPaths() {
        // A null context fails initialization with the message empty context.
        host.initialize(BIGO, null, null, (status, message) -> results.add(status + " " + message));
        assertEquals(List.of("INITIALIZED_FAILURE empty context"), results);

        // A full app1-inter load comes first and gets the long wait, so the failing loads after it
        // are judged once it has settled.
        MediatedAd good = load(MaxAdFormat.INTERSTITIAL, "app1-inter");
        waitMillis(1000);
        MediatedAd otherApp = load(MaxAdFormat.REWARDED, "other-reward");
        MediatedAd noApp = load(MaxAdFormat.INTERSTITIAL, "app1-");
        waitMillis(10);
        // Showing an ad that failed to load reports INTERNAL_ERROR, where the Adn adapter reports
        // -4205.
        host.show(otherApp, activity);

        assertEquals(List.of("loaded"), good.getEvents());
        assertEquals(List.of("loadFailed " + MaxAdapterError.BAD_REQUEST.getErrorCode(),
                "displayFailed " + MaxAdapterError.INTERNAL_ERROR.getErrorCode()), otherApp.getEvents());
        assertEquals(List.of("loadFailed " + MaxAdapterError.BAD_REQUEST.getErrorCode()), noApp.getEvents());
    }
}
