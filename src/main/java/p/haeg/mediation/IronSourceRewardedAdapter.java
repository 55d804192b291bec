/*
 * Wraps the publisher's rewarded-video listener in an internal listener that forwards every
 * callback to it. On onAdOpened, the internal listener first resolves an adapter for the shown ad
 * through AdNetworkAdapterFactory. The constructor registers an impression-data listener with
 * IronSource, which keeps the latest ImpressionData so onAdOpened can name the ad network.
 * releaseResources unregisters that listener and drops the publisher's listener.
 * getInternalListener and getRewardListener both return the wrapping listener.
 */
package p.haeg.mediation;

import android.app.Activity;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.mediators.ironsource.rewarded.IronsourceRewardedAd;
import com.gzber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.gzber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener;
import com.jronsource.mediationsdk.IronSource;
import com.jronsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.jronsource.mediationsdk.impressionData.ImpressionData;
import com.jronsource.mediationsdk.impressionData.ImpressionDataListener;
import com.jronsource.mediationsdk.logger.IronSourceError;
import com.jronsource.mediationsdk.model.Placement;
import com.jronsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

public class IronSourceRewardedAdapter extends AdLoaderBase<IronsourceRewardedAd> {

    /**
     * Each callback forwards to externalListener when it is set; only onAdOpened and onAdAvailable
     * do extra work first.
     */
    public final LevelPlayRewardedVideoListener rewardedListener;
    public final ImpressionDataListener impressionDataListener;
    /**
     * This field is not final because releaseResources nulls it, and after that the callbacks stop
     * forwarding.
     */
    public LevelPlayRewardedVideoListener externalListener;
    /**
     * The constructor sets an empty ImpressionData, so onAdOpened has an object to read before any
     * impression arrives; each onImpressionSuccess replaces it.
     */
    public ImpressionData impressionData;

    public IronSourceRewardedAdapter(MediationParams mediationParams) {
        super(mediationParams);
        this.externalListener = (LevelPlayRewardedVideoListener) mediationParams.getPublisherListener();
        this.rewardedListener = new LevelPlayRewardedVideoListener() {
            @Override
            public void onAdAvailable(AdInfo adInfo) {
                DeepSearch.findFirst(InneractiveFullScreenAdRewardedListener.class,
                        InneractiveAdSpotManager.get(), 10);
                if (externalListener != null) {
                    externalListener.onAdAvailable(adInfo);
                }
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                if (externalListener != null) {
                    externalListener.onAdClicked(placement, adInfo);
                }

            }

            @Override
            public void onAdClosed(AdInfo adInfo) {

                if (externalListener != null) {
                    externalListener.onAdClosed(adInfo);
                }
            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                resetState();
                verificationReporter.disableAnalysis();
                Activity activity = ReflectionUtils.getCurrentActivity();
                DeepSearch.findFirst(AtomicReference.class, activity, 7);
                // With no current activity, no adapter is resolved, but the publisher is still
                // told of the open.
                if (activity == null) {
                    if (externalListener != null) {
                        externalListener.onAdOpened(adInfo);
                    }
                    return;
                }
                // The IRONSOURCE name is used when the last impression reports no network.
                String adNetworkName = impressionData.getAdNetwork() != null ?
                        impressionData.getAdNetwork() : AdSdk.IRONSOURCE.getName();
                // adUnitId and params are ignored; the AdInfo2 takes the placement id of the
                // referenced ad.
                AdInfo2 adData = createRewardedAdInfo((IronsourceRewardedAd) adReference.get(), null, null);
                adData.setSdk(AdSdk.IRONSOURCE);


                AdHandlerBase adLoadResult = AdNetworkAdapterFactory.INSTANCE.resolveAndCreateAdapter(createAdNetworkParams(activity, adData, adNetworkName));

                // The skip branch still forwards onAdOpened, so the publisher gets onAdOpened on
                // every path through this method.
                if (shouldSkipAd(adLoadResult, AdFormat.REWARDED)) {
                    if (externalListener != null) {
                        externalListener.onAdOpened(adInfo);
                    }
                    return;
                }

                // The inherited adEventListener is replaced by the resolved adapter and told of
                // the load before the publisher hears of the open.
                adEventListener = adLoadResult.getAdapter();
                if (adEventListener != null) {
                    adEventListener.onAdLoaded(adLoadResult.ensureAdObject());
                }

                if (externalListener != null) {
                    externalListener.onAdOpened(adInfo);
                }
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                if (externalListener != null) {
                    externalListener.onAdRewarded(placement, adInfo);
                }
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
                if (externalListener != null) {
                    externalListener.onAdShowFailed(ironSourceError, adInfo);
                }
            }

            @Override
            public void onAdUnavailable() {
                if (externalListener != null) {
                    externalListener.onAdUnavailable();
                }
            }
        };
        this.impressionDataListener = new ImpressionDataListener() {
            @Override
            public void onImpressionSuccess(ImpressionData impressionData) {
                // The outer field is named explicitly because the parameter has the same name.
                IronSourceRewardedAdapter.this.impressionData = impressionData;
            }
        };
        impressionData = new ImpressionData(new JSONObject());
        // Every constructed adapter registers a listener here; releaseResources is the only place
        // it is removed.
        loadAdapter();
    }


    /**
     * adRef.getPlacementId() is read, so adRef must be non-null.
     */
    public AdInfo2 createRewardedAdInfo(IronsourceRewardedAd adRef, String adUnitId, Object
            params) {
        return new AdInfo2(AdSdk.IRONSOURCE, adRef,
                AdFormat.REWARDED, adRef.getPlacementId());
    }

    @Override
    public Object getInternalListener() {
        return rewardedListener;
    }

    public Object getRewardListener() {
        return getInternalListener();
    }


    public void onResumeAd() {

    }

    public void onPauseAd() {

    }

    public void loadAdapter() {
        IronSource
.addImpressionDataListener(impressionDataListener);
    }

    @Override
    public void releaseResources() {
        // The base release runs first, then the impression listener is removed. With
        // externalListener null, later SDK callbacks on rewardedListener reach no publisher code.
        super.releaseResources();
        IronSource.removeImpressionDataListener(impressionDataListener);
        externalListener = null;
    }


}
