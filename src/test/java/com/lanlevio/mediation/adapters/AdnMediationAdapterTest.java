/*
 * Exercises AdnMediationAdapter through MaxMediationHost, which finds the adapter by its class
 * name, for signal collection, loading, showing and the error cases. setUp initializes the adapter
 * once per test, and its status becomes the first entry of results, which both tests then index
 * past. In the main path each collected signal becomes the bid of the load of the same format.
 * Each MediatedAd's getEvents list is then compared with the expected callback order.
 */
package com.lanlevio.mediation.adapters;

import static com.lanlevio.mediation.adapters.BigoAdsMediationAdapterTest.signalInto;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static standin.ads.AdUser.clickWatchAndClose;
import static standin.ads.AdUser.waitMillis;

import android.app.Activity;
import com.fakerandroid.boot.FakerActivity;
import com.lanlevio.impl.mediation.MaxMediationHost;
import com.lanlevio.impl.mediation.MediatedAd;
import com.lanlevio.mediation.MaxAdFormat;
import com.lanlevio.mediation.adapter.MaxAdapter;
import com.lanlevio.mediation.adapter.MaxAdapterError;
import com.lanlevio.sdk.AppLovinSdk;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdnMediationAdapterTest {
    private static final String ADN = AdnMediationAdapter.class.getName();

    private Activity activity;
    private MaxMediationHost host;
    /**
     * Shared sink for the init status and every signal or error message, in arrival order; tests
     * read it by index, so entry 0 is the init status.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FakerActivity.class).setup().get();
        host = MaxMediationHost.of(AppLovinSdk.getInstance(activity));
        host.initialize(ADN, null, activity, (status, message) -> results.add(status));
        // Gives the initialization callback time to land before a test appends signals behind it.
        waitMillis(10);
    }

    /**
     * The fourth argument is null in every call; the tests vary only the placement id and the bid.
     */
    private MediatedAd load(MaxAdFormat format, String placementId, String bid) {
        return host.load(ADN, format, placementId, null, bid, activity);
    }

    @Test
    public void hostGetsInterstitialAndRewardedFromAdn() {
        host.collectSignal(ADN, MaxAdFormat.INTERSTITIAL, activity, signalInto(results));
        host.collectSignal(ADN, MaxAdFormat.REWARDED, activity, signalInto(results));
        waitMillis(10);
        assertEquals(MaxAdapter.InitializationStatus.INITIALIZED_SUCCESS, results.get(0));
        // The signal's prefix names the format it was collected for; the message shows both values
        // if the check fails.
        assertTrue(results.get(1) + " " + results.get(2), ((String) results.get(1)).startsWith("interstitial-") && ((String) results.get(2)).startsWith("rewarded-"));

        // Each load gets the signal of its own format as bid; errorPaths shows that a rewarded
        // load with an interstitial- bid fails.
        MediatedAd interstitial = load(MaxAdFormat.INTERSTITIAL, "adn-inter", (String) results.get(1));
        MediatedAd rewarded = load(MaxAdFormat.REWARDED, "adn-reward", (String) results.get(2));
        waitMillis(10);
        host.show(interstitial, activity);
        // clickWatchAndClose plays the user's part on the shown ad, which yields the clicked and
        // hidden events and, for rewarded, the video and reward ones.
        clickWatchAndClose();
        host.show(rewarded, activity);
        clickWatchAndClose();

        assertEquals(List.of("loaded", "displayed", "clicked", "hidden"), interstitial.getEvents());
        // Rewarded puts videoStarted before the click and videoCompleted then rewarded after it,
        // all ahead of hidden.
        assertEquals(List.of("loaded", "displayed", "videoStarted", "clicked", "videoCompleted", "rewarded", "hidden"), rewarded.getEvents());
    }

    @Test
    public void errorPaths() {
        // BANNER yields no signal; its failure message lands at index 1, after the init status.
        host.collectSignal(ADN, MaxAdFormat.BANNER, activity, signalInto(results));
        // An empty placement id fails the load with BAD_REQUEST, and showing that failed ad then
        // reports displayFailed -4205.
        MediatedAd noPlacement = load(MaxAdFormat.INTERSTITIAL, "", null);
        // A bid not collected for REWARDED, here one with an interstitial- prefix, also fails with
        // BAD_REQUEST.
        MediatedAd foreignBid = load(MaxAdFormat.REWARDED, "adn-reward", "interstitial-not-issued");
        waitMillis(10);
        host.show(noPlacement, activity);

        assertEquals("Signal collection failed: not implemented Ad format", results.get(1));
        assertEquals(List.of("loadFailed " + MaxAdapterError.BAD_REQUEST.getErrorCode(), "displayFailed -4205"), noPlacement.getEvents());
        assertEquals(List.of("loadFailed " + MaxAdapterError.BAD_REQUEST.getErrorCode()), foreignBid.getEvents());
    }
}
