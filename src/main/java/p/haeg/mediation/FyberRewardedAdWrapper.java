/*
 * Wraps a rewarded ad so that its SDK callbacks pass through internalListener before they reach
 * the publisher. onAvailable resets state and builds a fresh adapter from the current ad, and the
 * later show, click and hide callbacks drive that adapter through currentAd. Every callback ends
 * by forwarding to externalListener when the publisher supplied one.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.fyber.rewarded.FyberRewardedAd;
import com.gzber.fairbid.ads.ImpressionData;
import com.gzber.fairbid.ads.rewarded.RewardedListener;

/**
 * Hands internalListener to the SDK through getInternalListener. Each callback updates tracking or the
 * current adapter, then forwards to the app's listener when one was given.
 */
public class FyberRewardedAdWrapper extends AdLoaderBase<FyberRewardedAd> {

    public final RewardedListener internalListener;
    public final RewardedListener externalListener;

    /**
     * Holds the adapter created by the latest onAvailable. It is null until the first load and is
     * replaced on each later load.
     */
    public AdEventListener currentAd;

    public FyberRewardedAdWrapper(MediationParams info) {
        super(info);
        internalListener = new RewardedListener() {

            @Override
            public void onAvailable(String adId) {
                resetState();
                // The ad is read from adReference when the callback runs and is passed with a null
                // ad unit id and format; the SDK's adId then becomes the mediation id.
                AdInfo2 adData = createAdInfo((FyberRewardedAd) adReference.get(), null, null);
                adData.setMediationId(adId);
                adEventListener = new FyberAdapterFactory().createAdapter(new AdNetworkParams(
                        verificationReporter, adData, adReference.get(), eventBus, ahListener, null, inAppBidding));
                // Assigned even when the factory returns null. A failed creation therefore clears
                // the previous adapter, and show, click and hide events go untracked until the
                // next onAvailable.
                currentAd = adEventListener;
                if (adEventListener != null) {
                    adEventListener.onAdLoaded(adReference.get());
                }
                if (externalListener != null) {
                    externalListener.onAvailable(adId);
                }
            }

            @Override
            public void onUnavailable(String adId) {
                if (externalListener != null) {
                    externalListener.onUnavailable(adId);
                }
            }

            @Override
            public void onHide(String adId) {

                if (currentAd != null) {
                    currentAd.onAdClosed();
                }

                if (externalListener != null) {
                    externalListener.onHide(adId);
                }
            }

            @Override
            public void onShow(String adId, ImpressionData impressionData) {

                verificationReporter.disableAnalysis();

                // currentAd is read when the posted task runs, not when onShow fires. Analysis
                // has already been stopped on the callback thread.
                AppUtils.runOnMainThread(() -> {
                    if (currentAd != null) {
                        currentAd.onAdDisplayed(null);
                    }
                });

                if (externalListener != null) {
                    externalListener.onShow(adId, impressionData);
                }
            }

            @Override
            public void onShowFailure(String adId, ImpressionData impressionData) {
                if (externalListener != null) {
                    externalListener.onShowFailure(adId, impressionData);
                }
            }

            @Override
            public void onClick(String adId) {
                if (currentAd != null) {
                    currentAd.onAdClicked();
                }
                if (externalListener != null) {
                    externalListener.onClick(adId);
                }
            }

            @Override
            public void onCompletion(String adId, boolean state) {
                if (externalListener != null) {
                    externalListener.onCompletion(adId, state);
                }
            }

            @Override
            public void onRequestStart(String adId) {
                if (externalListener != null) {
                    externalListener.onRequestStart(adId);
                }
            }

        };
        // The cast requires the publisher listener, when present, to be a RewardedListener. A null
        // listener is allowed and only turns off forwarding.
        externalListener = (RewardedListener) info.getPublisherListener();
        initialize();
    }

    /**
     * Ignores format and always tags the info as a rewarded ad of this SDK, using the ad's
     * placement id. defaultId, which onAvailable passes as null, becomes the ad unit id.
     */
    public AdInfo2 createAdInfo(FyberRewardedAd obj, String defaultId, Object format) {
        AdInfo2 adData = new AdInfo2(AdSdk.FYBER, obj, AdFormat.REWARDED, obj.getPlacementId());
        adData.setAdUnitId(defaultId);
        return adData;
    }

    /**
     * release and clear do nothing for this wrapper.
     */
    public void release() {}

    public void clear() {}

    @Override
    public Object getInternalListener() {
        return internalListener;
    }

}
