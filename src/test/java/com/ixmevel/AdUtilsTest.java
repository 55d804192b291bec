/*
 * Drives AdUtils.showReward under Robolectric and checks the single result string that
 * NativeRewardSide.RESULTS collects. setUp builds a FakerActivity and clears MaxAdServer and
 * RESULTS, so each test starts with no served ad and no result. One test serves a rewarded
 * creative for the unit named by R.string.max_rewarded_ad_unit, runs the started fullscreen
 * activity through its lifecycle and expects success. The other serves nothing and expects a toast
 * at once, with failure following only after a delay.
 */
package com.ixmevel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static standin.ads.AdUser.waitMillis;

import android.app.Activity;
import com.fakerandroid.boot.FakerActivity;
import com.fakerandroid.boot.R;
import com.lanlevio.adview.AppLovinFullscreenActivity;
import com.lanlevio.impl.mediation.ads.MaxAdServer;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.game.NativeRewardSide;

/** The game's native code asks AdUtils for a rewarded video; the result reaches the native side. */
@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FakerActivity.class).setup().get();
        MaxAdServer.clear();
        NativeRewardSide.RESULTS.clear();
    }

    @Test
    public void watchedRewardedVideoHandsSuccessToNativeSide() {
        MaxAdServer.serve(activity.getString(R.string.max_rewarded_ad_unit), new MaxAdServer.Creative(
                "Adn", "com.lanlevio.mediation.adapters.AdnMediationAdapter", "adn-reward", "c1", "<html><body>ad</body></html>"));
        AdUtils.showReward();

        // showReward only records the start intent here; building AppLovinFullscreenActivity from
        // it and taking it through setup, pause, stop and destroy plays the show through to its
        // close.
        Robolectric.buildActivity(AppLovinFullscreenActivity.class, shadowOf(activity).getNextStartedActivity())
                .setup().pause().stop().destroy();
        // The result reaches RESULTS after the close rather than within it, so the test waits
        // before reading it.
        waitMillis(500);

        assertEquals(List.of("success"), NativeRewardSide.RESULTS);
    }

    @Test
    public void noAdLoadedShowsToastThenHandsFailure() {
        AdUtils.showReward();
        assertEquals("激励视频未准备好, 请稍后再试", ShadowToast.getTextOfLatestToast());
        // The toast comes synchronously while RESULTS is still empty, so the failure is handed
        // over later.
        assertEquals(List.of(), NativeRewardSide.RESULTS);

        waitMillis(500);
        // After the wait the failure arrives; with the asserts above, this pins the order toast
        // first, result second.
        assertEquals(List.of("failed"), NativeRewardSide.RESULTS);
    }
}
