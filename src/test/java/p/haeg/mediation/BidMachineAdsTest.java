package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appharbr.sdk.adapter.AdQualityAdapterManager;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.lanlevio.impl.mediation.ads.MaxAdServer;
import com.lanlevio.impl.mediation.ads.NativeAdImpl;
import com.lanlevio.mediation.MaxAd;
import com.lanlevio.mediation.MaxError;
import com.lanlevio.mediation.adapters.BidMachineMediationAdapter;
import com.lanlevio.sdk.AppLovinSdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.bidmachine.BidMachineAd;
import standin.ads.CreativeServer;
import standin.server.ConfigServer;

/**
 * BidMachine: a mediator that verifies each ad itself (direct mediation) hands the BidMachine ad its
 * waterfall loaded to the SDK; the BidMachine verifier watches the creative's WebView and a creative calling a
 * blocked domain is an incident on display for the mediator's display listener, and the ad's state is BLOCKED.
 */
@RunWith(RobolectricTestRunner.class)
public class BidMachineAdsTest extends NetworkAdsTest {
    @Test
    public void bannerThroughMesonCallingABlockedDomainIsAnIncidentOnDisplay() {
        blockedOnDisplay(AdSdk.MESON, AdFormat.BANNER);
    }

    @Test
    public void interstitialThroughAdMostCallingABlockedDomainIsAnIncidentOnDisplay() {
        blockedOnDisplay(AdSdk.ADMOST, AdFormat.INTERSTITIAL);
    }

    @Test
    public void rewardedThroughAppodealCallingABlockedDomainIsAnIncidentOnDisplay() {
        blockedOnDisplay(AdSdk.APPODEAL, AdFormat.REWARDED);
    }

    /** A7: a network the config does not enable is not verified (here under Meson). */
    @Test
    public void aNetworkTheConfigDoesNotEnableIsNotVerified() throws Exception {
        JSONObject config = new JSONObject(ConfigServer.read("sdk_config.json"));
        config.getJSONObject("ad_supported").put("moloco", false);
        SdkHolder.INSTANCE.getSdkConfig().storeConfig(config.toString());
        AdapterManager.getInstance().reload();
        DirectMediationVerdictTest.App mediation = new DirectMediationVerdictTest.App();
        AdQualityAdapterManager manager = AppHarbr.useAsDirectMediation();
        Object molocoAd = new Object();
        assertEquals(VerificationStatus.DO_NOT_WAIT,
                manager.verifyAd(AdSdk.MESON, AdFormat.INTERSTITIAL, molocoAd, null, AdSdk.MOLOCO, "unit-1", "m-1", null, "m-c1", null, mediation));
        assertEquals(List.of("not verified AD_NETWORK_NOT_SUPPORTED Moloco"), mediation.heard);
    }

    /** A MAX native ad filled by BidMachine, handed to the native builder, is checked as a BidMachine native ad: by its assets. */
    @Test
    public void maxNativeAdFilledByBidMachineFollowsItsAssets() {
        List<String> heard = new CopyOnWriteArrayList<>();
        assertEquals(AdStateResult.BLOCKED, nativeResult("bm-n1", "https://cdn.bad-ads.example/icon.png", heard));
        assertEquals(AdStateResult.REPORTED, nativeResult("bm-n2", "https://country.example/icon.png", heard));
        assertEquals(AdStateResult.VERIFIED, nativeResult("bm-n3", "https://cdn.clean.example/icon.png", heard));
        InMobiAdsTest.await(() -> !heard.isEmpty());
        assertEquals(List.of("NATIVE [" + AdBlockReason.valueOf(1) + "]"), heard);
    }

    private AdStateResult nativeResult(String creativeId, String iconUrl, List<String> heard) {
        CreativeServer.serve("bidmachine", "bm-native", new CreativeServer.Creative(creativeId, "{\"title\": \"Play\", \"iconUrl\": \"" + iconUrl + "\"}"));
        MaxAdServer.serve("unit-bm-native", new MaxAdServer.Creative("BidMachine", BidMachineMediationAdapter.class.getName(), "bm-native", "max-" + creativeId, null));
        List<MaxAd> loaded = new CopyOnWriteArrayList<>();
        new NativeAdImpl("unit-bm-native", AppLovinSdk.getInstance(activity), activity).loadAd(new NativeAdImpl.Listener() {
            public void onNativeAdLoaded(MaxAd ad) { loaded.add(ad); }
            public void onNativeAdLoadFailed(String adUnitId, MaxError error) { throw new AssertionError(error.getCode()); }
        });
        InMobiAdsTest.await(() -> !loaded.isEmpty());
        try {
            return AdTypeResolver.resolveNativeType(new MediationParams(AdSdk.MAX, loaded.get(0), null,
                    (ad, unitId, adFormat, reasons) -> heard.add(adFormat + " " + List.of(reasons)))).getAdResult().getAdStateResult();
        } catch (AdIntegrationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The mediator's part: verifyAd with the loaded ad, loadVerifiedAd when it shows it. The web-view verifier can only
     * tell on display, which the mediation listener hears; the incident goes to the display listener.
     */
    private void blockedOnDisplay(AdSdk mediator, AdFormat format) {
        String placement = "bm-" + format;
        CreativeServer.serve("bidmachine", placement, new CreativeServer.Creative("bm-c1", MaxHookTest.BLOCKED));
        BidMachineAd ad = new BidMachineAd(activity, placement);
        assertTrue(ad.load());
        DirectMediationVerdictTest.App mediation = new DirectMediationVerdictTest.App();
        DirectMediationVerdictTest.App display = new DirectMediationVerdictTest.App();
        AdQualityAdapterManager manager = AppHarbr.useAsDirectMediation();
        assertEquals(VerificationStatus.DO_NOT_WAIT,
                manager.verifyAd(mediator, format, ad, null, AdSdk.BID_MACHINE, "unit-1", placement, null, "bm-c1", null, mediation));
        manager.loadVerifiedAd(format, ad, null, AdSdk.BID_MACHINE, "unit-1", placement, null, "bm-c1", null, display);
        ad.show();
        InMobiAdsTest.await(() -> !display.heard.isEmpty() && !mediation.heard.isEmpty(), ad.getCreativePage());
        assertEquals(List.of("incident on display BidMachine [" + AdBlockReason.valueOf(1) + "]"), display.heard);
        assertEquals(List.of("not verified AD_VALIDATED_ON_DISPLAY BidMachine"), mediation.heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(ad, format).getAdStateResult());
    }
}
