/*
 * Intercepts the callbacks of a Mintegral interstitial video handler to verify the ad, while
 * passing each callback on to the listener the app had installed. captureOriginalListener finds
 * that listener on the handler, attachListener replaces it with the forwarding videoListener, and
 * releaseResources puts the original back. On load success the forwarder builds a
 * MintegralInterstitialVerifier for the handler. Show, click and close events then go to the
 * verifier before they are forwarded.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.nbridge.msdk.interstitialvideo.out.InterstitialVideoListener;
import com.nbridge.msdk.interstitialvideo.out.MBInterstitialVideoHandler;
import com.nbridge.msdk.out.MBridgeIds;
import com.nbridge.msdk.out.RewardInfo;

public class MintegralInterstitialVideoAd extends AdLoaderBase<MBInterstitialVideoHandler> {

    public final InterstitialVideoListener videoListener;
    public InterstitialVideoListener mintegralListener = null;

    public MintegralInterstitialVideoAd(MediationParams mediationParams) {
        super(mediationParams);

        MintegralInterstitialVideoAd self = this;

        this.videoListener = new InterstitialVideoListener() {
            @Override
            public void onLoadSuccess(MBridgeIds placementId) {
                // Every load success calls refreshAd and builds a new verifier that replaces any
                // earlier one, reports the load to it, and then forwards the callback.
                self.refreshAd();
                self.adEventListener = new MintegralInterstitialVerifier(
                        new AdNetworkParams(
                                verificationReporter,
                                self.createAdData(adReference.get(), null, null),
                                self.adReference.get(),
                                eventBus,
                                ahListener,
                                null,
                                inAppBidding
                        )
                );
                self.adEventListener.onAdLoaded(self.adReference.get());

                if (self.mintegralListener != null) {
                    self.mintegralListener.onLoadSuccess(placementId);
                }
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                // adEventListener stays null until the first onLoadSuccess, so events that arrive
                // before a load are only forwarded.
                if (self.adEventListener != null) {
                    self.adEventListener.onAdDisplayed(mBridgeIds);
                }

                if (self.mintegralListener != null) {
                    self.mintegralListener.onAdShow(mBridgeIds);
                }
            }

            // Show failures, video completion, video load results, reward closes and end card
            // events are forwarded only and not reported to the verifier.
            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String mBridgeError) {
                if (self.mintegralListener != null) {
                    self.mintegralListener.onShowFail(mBridgeIds, mBridgeError);
                }
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                if (self.adEventListener != null) {
                    self.adEventListener.onAdClicked();
                }

                if (self.mintegralListener != null) {
                    self.mintegralListener.onVideoAdClicked(mBridgeIds);
                }
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                if (self.mintegralListener != null) {
                    self.mintegralListener.onVideoComplete(mBridgeIds);
                }
            }

            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                if (self.adEventListener != null) {
                    self.adEventListener.onAdClosed();
                }

                if (self.mintegralListener != null) {
                    self.mintegralListener.onAdClose(mBridgeIds, rewardInfo);
                }
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                if (self.mintegralListener != null) {
                    self.mintegralListener.onVideoLoadSuccess(mBridgeIds);
                }
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String mBridgeError) {
                if (self.mintegralListener != null) {
                    self.mintegralListener.onVideoLoadFail(mBridgeIds, mBridgeError);
                }
            }

            @Override
            public void onAdCloseWithIVReward(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                if (self.mintegralListener != null) {
                    self.mintegralListener.onAdCloseWithIVReward(mBridgeIds, rewardInfo);
                }
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
                if (self.mintegralListener != null) {
                    self.mintegralListener.onEndcardShow(mBridgeIds);
                }
            }
        };
        initialize();
    }

    /**
     * customData is ignored; the load path passes null for both adUnitId and customData.
     */
    public AdInfo2 createAdData(MBInterstitialVideoHandler ad, String adUnitId, Object customData) {
        AdInfo2 adData = new AdInfo2(AdSdk.MINTEGRAL, ad, AdFormat.INTERSTITIAL);
        adData.setAdUnitId(adUnitId);
        return adData;
    }

    @Override
    public Object getInternalListener() {
        // Returns null; interception works through the videoListener that attachListener installs
        // on the handler.
        return null;
    }

    @Override
    public void captureOriginalListener() {
        // Looks up the InterstitialVideoListener already on the handler with
        // DeepSearch.findCached; the result may be null, and the forwarder checks for that before
        // each call.
        mintegralListener = DeepSearch.findCached(
                AdObjectType.MINTEGRAL_INTERSTITIAL_OLD_LISTENER_OBJECT,
                InterstitialVideoListener.class,
                adReference.get(),
                3
        );
    }

    @Override
    public void attachListener() {
        // Does nothing when the handler reference is missing or cleared.
        if (adReference != null && adReference.get() != null) {
            adReference.get().setInterstitialVideoListener(videoListener);
        }
    }

    @Override
    public void releaseResources() {
        if (adReference != null && adReference.get() != null) {
            // Puts back the captured listener, or null if none was found, before the base release,
            // and then drops the reference.
            adReference.get().setInterstitialVideoListener(mintegralListener);
        }
        super.releaseResources();
        mintegralListener = null;
    }
}
