/*
 * Declares the verifier contract on top of DirectAdHook: callbacks for an ad object's load,
 * display, click and close, start, pause and stop of tracking, extra data and the initial
 * AdResult, plus two entry points that take the same ad and mediation details.
 */
package p.haeg.mediation;

import com.appharbr.sdk.adapter.AdQualityListener;
import com.appharbr.sdk.adapter.VerificationStatus;
import com.appharbr.sdk.engine.AdResult;
import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;

import java.util.Map;

public interface AdVerifier extends DirectAdHook {

    void notifyAdLoaded(Object adObject, AdFormat adFormat);

    void onAdClosed(Object adObject, AdFormat adFormat);

    void onAdDisplayed(Object adObject);

    void onAdClicked(Object adObject, AdFormat adFormat);

    void startTracking();

    void pauseTracking();

    void stopTracking();

    Object getExtraData();

    AdResult getInitialAdResult();


    /**
     * Returns a VerificationStatus and may keep state for the later loadVerifiedAd call, as
     * MesonInterstitialAd does with its resolved handler.
     */
    VerificationStatus verifyAd(
            final Object adMeta,
            final String xmlLoaded,
            final AdSdk adSdk,
            final String adType,
            final String sdkName,
            final String networkName,
            final String defaultName,
            final Map<String, Object> meta,
            final AdQualityTimeoutListener timeoutListener);

    void loadVerifiedAd(
            final Object adMeta,
            final String xmlLoaded,
            final AdSdk adSdk,
            final String adType,
            final String sdkName,
            final String networkName,
            final String defaultName,
            final Map<String, Object> meta,
            final AdQualityListener qualityListener);
}
