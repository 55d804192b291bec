package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.listeners.AHIncident;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.fakerandroid.boot.FakerActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.robolectric.android.controller.ActivityController;

/** What the network tests share: the app started as a user starts it, the app's own ad events and what its AHListener hears. */
public abstract class NetworkAdsTest {
    protected final List<String> heard = new CopyOnWriteArrayList<>();
    protected final List<String> app = new CopyOnWriteArrayList<>();
    protected final AHListener ahListener = (ad, unitId, adFormat, reasons) -> heard.add("blocked " + adFormat + " " + List.of(reasons));
    /** The same, also hearing the incident under the network that served the creative. */
    protected final AHIncident incidentListener = new AHIncident() {
        public void onAdBlocked(Object ad, String unitId, AdFormat adFormat, AdBlockReason[] reasons) {
            ahListener.onAdBlocked(ad, unitId, adFormat, reasons);
        }

        public void onAdIncident(Object ad, String unitId, AdSdk adNetwork, String creativeId, AdFormat adFormat,
                                 AdBlockReason[] incidents, AdBlockReason[] warnings) {
            heard.add("incident " + adNetwork + " " + creativeId);
        }
    };
    protected ActivityController<FakerActivity> launcher;
    protected Activity activity;

    @Before
    public void startApp() {
        launcher = MaxHookTest.launchApp();
        activity = launcher.get();
    }

    @After
    public void stopRounds() {
        ServiceRunner.INSTANCE.cancelSynchronizer();
    }
}
