package p.haeg.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.appharbr.sdk.engine.AdBlockReason;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.AdStateResult;
import com.appharbr.sdk.engine.AppHarbr;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.admob.rewarded.AHAdMobRewardedAd;
import com.google.android.gms.bds.AdRequest;
import com.google.android.gms.bds.internal.AdServer;
import com.google.android.gms.bds.rewarded.RewardedAd;
import com.google.android.gms.bds.rewarded.RewardedAdLoadCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * a Moloco rewarded ad, filled through AdMob's Moloco adapter and handed to the entry class as an AdMob
 * rewarded ad, is checked by the Moloco verifier: the winning bid's markup goes through the block list when it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class MolocoAdsTest extends NetworkAdsTest {
    static final String MOLOCO_ADAPTER = "com.google.ads.mediation.moloco.MolocoMediationAdapter";

    @Test
    public void rewardedBidCallingABlockedDomainIsBlockedAndACleanOneVerified() throws Exception {
        List<String> app = new CopyOnWriteArrayList<>();
        AHAdMobRewardedAd blocked = load("moloco-blocked", MaxHookTest.BLOCKED, app);
        MaxHookTest.await(() -> !heard.isEmpty(), null);
        assertEquals(List.of("blocked REWARDED [" + AdBlockReason.valueOf(1) + "]"), heard);
        assertEquals(AdStateResult.BLOCKED, AppHarbr.getAdResult(blocked, AdFormat.REWARDED).getAdStateResult());
        // The ad is shown by the Moloco SDK (its screen over the app), its events reaching the app through AdMob.
        blocked.getAdMobRewardedAd().show(activity, reward -> app.add("rewarded"));
        MaxHookTest.await(() -> ShadowDialog.getLatestDialog() != null, null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        AHAdMobRewardedAd clean = load("moloco-clean", MaxHookTest.CLEAN, app);
        MaxHookTest.await(() -> AppHarbr.getAdResult(clean, AdFormat.REWARDED).getAdStateResult() != AdStateResult.UNKNOWN, null);
        assertEquals(AdStateResult.VERIFIED, AppHarbr.getAdResult(clean, AdFormat.REWARDED).getAdStateResult());
        assertEquals(1, heard.size());
        assertEquals(List.of("loaded", "loaded"), app);
    }

    /** The app's part: an AdMob rewarded ad whose ad unit the Moloco adapter fills with a bid for the markup. */
    private AHAdMobRewardedAd load(String adUnitId, String markup, List<String> app) throws Exception {
        Bundle credentials = new Bundle();
        credentials.putString("ad_unit_id", adUnitId);
        JSONObject bid = new JSONObject().put("crid", "c-" + adUnitId).put("adm", markup);
        String bidResponse = new JSONObject().put("seatbid", new JSONArray().put(new JSONObject().put("bid", new JSONArray().put(bid)))).toString();
        AdServer.serve(adUnitId, new AdServer.Creative(MOLOCO_ADAPTER, credentials, "c-" + adUnitId, bidResponse));
        AHAdMobRewardedAd handle = new AHAdMobRewardedAd();
        int before = app.size();
        RewardedAdLoadCallback hook = AppHarbr.addRewardedAd(AdSdk.ADMOB, handle, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) { app.add("loaded"); }
        }, ahListener);
        RewardedAd.load(activity, adUnitId, new AdRequest.Builder().build(), hook);
        MaxHookTest.await(() -> app.size() > before, null);
        return handle;
    }
}
