/*
 * Relays every event of an InMobi banner through an internal listener so the mediation layer sees
 * each callback before the app's own listener does. The constructor builds internalListener, whose
 * methods first run the listener superclass's own handler and then forward the same event to
 * externalListener when one is set. captureOriginalListener finds the app's listener on the
 * banner, attachListener puts internalListener in its place, and releaseResources puts the app's
 * listener back and then drops it. On a successful fetch it builds ad info from the meta data,
 * resolves a network handler and, unless shouldSkipAd says otherwise, hands the ad object to that
 * handler's adapter as a loaded ad.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.jnmobi.ads.AdMetaInfo;
import com.jnmobi.ads.InMobiAdRequestStatus;
import com.jnmobi.ads.InMobiBanner;
import com.jnmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

public class InMobiBannerAdapter extends AdAdapterBase<InMobiBanner> {
    /**
     * The app's own listener, set by captureOriginalListener and cleared by releaseResources;
     * every forward below checks it for null because it can be absent at either end of that span.
     */
    public BannerAdEventListener externalListener = null;
    /**
     * The listener installed on the banner by attachListener; final and built in the constructor,
     * so it exists before initialize runs.
     */
    public final BannerAdEventListener internalListener;

    public InMobiBannerAdapter(MediationParams params) {
        super(params);
        // Inside the anonymous listener, this is the listener itself, so adapter state is reached
        // through this captured reference.
        final InMobiBannerAdapter instance = this;
        internalListener = new BannerAdEventListener() {
            // Calls super rather than this.onAdImpression, because onAdImpression below routes
            // back here and a call through this would recurse without end; the other handle
            // methods follow the same rule.
            public void handleImpression(InMobiBanner inMobiBanner) {
                super.onAdImpression(inMobiBanner);
                if (instance.externalListener != null) {
                    instance.externalListener.onAdImpression(inMobiBanner);
                }
            }

            public void handleFetchSuccess(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
                super.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
                instance.resetState();
                // Uses the buyerName field of the bid info and falls back to InMobi's SDK name
                // both when there is no bid info and when the field is missing.
                String buyerName = adMetaInfo.getBidInfo() != null ? adMetaInfo.getBidInfo().optString("buyerName", AdSdk.INMOBI.getName()) : AdSdk.INMOBI.getName();
                // The banner comes from adReference, and the new ad info carries the fetch's
                // creative ID as its ad unit id; the resolved handler decides both the skip check
                // and the verifier set below.
                AdHandlerBase resolvedAd = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(instance.createAdNetworkParams(instance.adReference.get(), instance.createBannerAd(instance.adReference.get(), adMetaInfo.getCreativeID(), adMetaInfo), buyerName));
                // When shouldSkipAd returns true, this fetch is passed to externalListener but not to
                // the verifier, though resetState has already run.
                if (instance.shouldSkipAd(resolvedAd, AdFormat.BANNER)) {
                    if (instance.externalListener != null) {
                        instance.externalListener.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
                    }
                    return;
                }
                // The verifier is replaced on every fetch that gets past shouldSkipAd, and onAdDismissed
                // stops only the one set last.
                instance.adEventListener = resolvedAd.getAdapter();
                // The resolved handler may supply no adapter, in which case no load is reported
                // and onAdDismissed later finds nothing to stop.
                if (instance.adEventListener != null) {
                    instance.adEventListener.onAdLoaded(resolvedAd.ensureAdObject());
                }
                if (instance.externalListener != null) {
                    instance.externalListener.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
                }
            }

            public void handleLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
                super.onAdLoadFailed(inMobiBanner, status);
                if (instance.externalListener != null) {
                    instance.externalListener.onAdLoadFailed(inMobiBanner, status);
                }
            }

            public void handleClicked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                super.onAdClicked(inMobiBanner, map);
                if (instance.externalListener != null) {
                    instance.externalListener.onAdClicked(inMobiBanner, map);
                }
            }

            public void handleLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo) {
                super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
                if (instance.externalListener != null) {
                    instance.externalListener.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
                }
            }

            @Override
            public void onAdClicked(InMobiBanner ad, Map<Object, Object> params) {
                handleClicked(ad, params);
            }

            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                // A dismissed banner ends the verifier's work through onStop before the app hears
                // of the dismissal.
                super.onAdDismissed(inMobiBanner);
                if (instance.adEventListener != null) {
                    instance.adEventListener.onStop();
                }
                if (instance.externalListener != null) {
                    instance.externalListener.onAdDismissed(inMobiBanner);
                }
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                super.onAdDisplayed(inMobiBanner);
                if (instance.externalListener != null) {
                    instance.externalListener.onAdDisplayed(inMobiBanner);
                }
            }

            @Override
            public void onAdFetchFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus) {
                super.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
                if (instance.externalListener != null) {
                    instance.externalListener.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
                }
            }

            @Override
            public void onAdFetchSuccessful(InMobiBanner ad, AdMetaInfo adMetaInfo) {
                handleFetchSuccess(ad, adMetaInfo);
            }

            @Override
            public void onAdImpression(InMobiBanner ad) {
                handleImpression(ad);
            }

            @Override
            public void onAdLoadFailed(InMobiBanner ad, InMobiAdRequestStatus inMobiAdRequestStatus) {
                handleLoadFailed(ad, inMobiAdRequestStatus);
            }

            @Override
            public void onAdLoadSucceeded(InMobiBanner ad, AdMetaInfo adMetaInfo) {
                handleLoadSucceeded(ad, adMetaInfo);
            }

            @Override
            public void onRequestPayloadCreated(byte[] payload) {
                super.onRequestPayloadCreated(payload);
                if (instance.externalListener != null) {
                    instance.externalListener.onRequestPayloadCreated(payload);
                }
            }

            @Override
            public void onRequestPayloadCreationFailed(InMobiAdRequestStatus status) {
                super.onRequestPayloadCreationFailed(status);
                if (instance.externalListener != null) {
                    instance.externalListener.onRequestPayloadCreationFailed(status);
                }
            }

            @Override
            public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                super.onRewardsUnlocked(inMobiBanner, map);
                if (instance.externalListener != null) {
                    instance.externalListener.onRewardsUnlocked(inMobiBanner, map);
                }
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                super.onUserLeftApplication(inMobiBanner);
                if (instance.externalListener != null) {
                    instance.externalListener.onUserLeftApplication(inMobiBanner);
                }
            }
        };
        // initialize() runs last so that internalListener is already assigned when any overridden hook
        // it reaches uses it.
        initialize();
    }

    /**
     * Stores creativeID as the ad unit id of a banner-format record tied to the given banner.
     */
    public AdInfo2 createBannerAd(InMobiBanner inMobiBanner, String creativeID, Object networkDataInfo) {
        AdInfo2 AdInfo2 = new AdInfo2(AdSdk.INMOBI, inMobiBanner, AdFormat.BANNER);
        AdInfo2.setAdUnitId(creativeID);
        return AdInfo2;
    }

    public Object createPayload() {
        return null;
    }

    @Override
    public void captureOriginalListener() {
        // Looks the app's listener up on the banner under the INMOBI_BANNER_LISTENER key; whatever
        // comes back, including nothing, becomes externalListener.
        externalListener = DeepSearch.findCached(AdObjectType.INMOBI_BANNER_LISTENER, BannerAdEventListener.class, adReference.get(), 3);
    }

    @Override
    public void attachListener() {
        // The banner is held weakly, so both the reference and its target are checked before the
        // listener is swapped.
        if (adReference != null && adReference.get() != null) {
            adReference.get().setListener(internalListener);
        }
    }

    @Override
    public void releaseResources() {
        if (adReference != null && adReference.get() != null) {
            // Puts the app's listener back on the banner so it gets events directly once this
            // adapter no longer relays them.
            adReference.get().setListener(externalListener);
        }
        super.releaseResources();
        // Cleared after the base release so no later relay reaches the app's listener through this
        // adapter.
        externalListener = null;
    }
}
