/*
 * Sits between a rewarded video handler and the publisher's own listener, so that SDK callbacks
 * reach this adapter's adEventListener before they are passed on. captureOriginalListener finds
 * the publisher's listener through DeepSearch, attachListener swaps proxyListener onto the
 * handler, and releaseResources puts the captured listener back. On load success, proxyListener
 * builds a RewardedVideoAdapter around the handler and stores it as adEventListener. Later show,
 * click and close callbacks notify that instance. The static accessors only read the adapter's
 * fields for the anonymous listener, and many of them return the same field.
 */
package p.haeg.mediation;

import com.appharbr.sdk.engine.AdSdk;
import com.appharbr.sdk.engine.adformat.AdFormat;
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding;
import com.appharbr.sdk.engine.listeners.AHListener;
import com.nbridge.msdk.out.MBRewardVideoHandler;
import com.nbridge.msdk.out.MBridgeIds;
import com.nbridge.msdk.out.RewardInfo;
import com.nbridge.msdk.out.RewardVideoListener;

import java.lang.ref.WeakReference;

public class MintegralRewardedAdapter extends AdAdapterBase<MBRewardVideoHandler> {

    /**
     * Each callback first notifies adEventListener where it applies, then forwards the same
     * arguments to listener only when a publisher listener was captured.
     */
    public final RewardVideoListener proxyListener;
    /**
     * Null until captureOriginalListener fills it, and again after releaseResources.
     */
    public RewardVideoListener listener = null;

    public MintegralRewardedAdapter(MediationParams mediationParams) {
        super(mediationParams);

        proxyListener = new RewardVideoListener() {
            @Override
            public void onAdClose(MBridgeIds mBridgeIds, RewardInfo rewardInfo) {
                // getCloseTarget and getClickedAdInstance both read adEventListener, so this check
                // guards the call against null; in this class that field is set only by
                // onLoadSuccess.
                if (getCloseTarget(MintegralRewardedAdapter.this) != null) {
                    getClickedAdInstance(MintegralRewardedAdapter.this).onAdClosed();
                }

                // The publisher is notified after the internal close, and is skipped entirely when
                // capture found no listener.
                if (getListener(MintegralRewardedAdapter.this) != null) {
                    getListener(MintegralRewardedAdapter.this).onAdClose(mBridgeIds, rewardInfo);
                }
            }

            @Override
            public void onAdShow(MBridgeIds mBridgeIds) {
                // Same guard as on close: getLoadedAdInstance and getClickTarget are the same
                // field, and the displayed handler comes from adReference.
                if (getLoadedAdInstance(MintegralRewardedAdapter.this) != null) {
                    getClickTarget(MintegralRewardedAdapter.this).onAdDisplayed(getAdRef(MintegralRewardedAdapter.this).get());
                }

                if (getListener(MintegralRewardedAdapter.this) != null) {
                    getListener(MintegralRewardedAdapter.this).onAdShow(mBridgeIds);
                }
            }

            @Override
            public void onEndcardShow(MBridgeIds mBridgeIds) {
                // The end card, show failure, video complete and video load callbacks below are
                // pure passthroughs with no internal notification.
                if (getListener(MintegralRewardedAdapter.this) != null) {
                    getListener(MintegralRewardedAdapter.this).onEndcardShow(mBridgeIds);
                }
            }

            @Override
            public void onLoadSuccess(MBridgeIds mBridgeIds) {
                // Runs resetState before a new adEventListener replaces the old one, so each load
                // success starts from reset state.
                triggerLoad(MintegralRewardedAdapter.this);

                // The handler in adReference is cast and wrapped in AdInfo2 with a null creative
                // id; the same reference, the verification reporter, event bus, ahListener and
                // inAppBidding make up the AdNetworkParams.
                setAdInstance(MintegralRewardedAdapter.this, new RewardedVideoAdapter(new AdNetworkParams(getLoader(MintegralRewardedAdapter.this),
                                createAdInfo((MBRewardVideoHandler) getRequestAdRef(MintegralRewardedAdapter.this).get(), null, null),
                                getLoaderAdRef(MintegralRewardedAdapter.this).get(),
                                getTracker(MintegralRewardedAdapter.this), getAppHarbrListener(MintegralRewardedAdapter.this), null, getInAppBidding(MintegralRewardedAdapter.this))
                ));

                // No null check is needed because adEventListener was assigned on the line before;
                // getPlayAdRef reads the same adReference that was wrapped above.
                getReadyAdInstance(MintegralRewardedAdapter.this).onAdLoaded(getPlayAdRef(MintegralRewardedAdapter.this).get());

                if (getListener(MintegralRewardedAdapter.this) != null) {
                    getListener(MintegralRewardedAdapter.this).onLoadSuccess(mBridgeIds);
                }
            }

            @Override
            public void onShowFail(MBridgeIds mBridgeIds, String s) {
                if (getListener(MintegralRewardedAdapter.this) != null) {
                    getListener(MintegralRewardedAdapter.this).onShowFail(mBridgeIds, s);
                }
            }

            @Override
            public void onVideoAdClicked(MBridgeIds mBridgeIds) {
                // getImpressionTarget and getClosedAdInstance both return adEventListener, so a
                // click before any load success reaches only the publisher listener.
                if (getImpressionTarget(MintegralRewardedAdapter.this) != null) {
                    getClosedAdInstance(MintegralRewardedAdapter.this).onAdClicked();
                }

                if (getListener(MintegralRewardedAdapter.this) != null) {
                    getListener(MintegralRewardedAdapter.this).onVideoAdClicked(mBridgeIds);
                }
            }

            @Override
            public void onVideoComplete(MBridgeIds mBridgeIds) {
                if (getListener(MintegralRewardedAdapter.this) != null) {
                    getListener(MintegralRewardedAdapter.this).onVideoComplete(mBridgeIds);
                }
            }

            @Override
            public void onVideoLoadFail(MBridgeIds mBridgeIds, String s) {
                if (getListener(MintegralRewardedAdapter.this) != null) {
                    getListener(MintegralRewardedAdapter.this).onVideoLoadFail(mBridgeIds, s);
                }
            }

            @Override
            public void onVideoLoadSuccess(MBridgeIds mBridgeIds) {
                if (getListener(MintegralRewardedAdapter.this) != null) {
                    getListener(MintegralRewardedAdapter.this).onVideoLoadSuccess(mBridgeIds);
                }
            }
        };
        // Runs after proxyListener is assigned, so anything initialize triggers already sees the
        // final proxy.
        initialize();
    }

    // Static accessors used by the proxy listener

    public static AdEventListener setAdInstance(MintegralRewardedAdapter adapter, AdEventListener adInstance) {
        // Stores the instance and returns it unchanged.
        adapter.adEventListener = adInstance;
        return adInstance;
    }

    /**
     * Only calls resetState on the given adapter.
     */
    public static void triggerLoad(MintegralRewardedAdapter adapter) {
        adapter.resetState();
    }

    public static RewardVideoListener getListener(MintegralRewardedAdapter adapter) {
        return adapter.listener;
    }

    /**
     * This getter and every other AdEventListener getter in this class return the same
     * adEventListener field; only their names differ.
     */
    public static AdEventListener getLoadedAdInstance(MintegralRewardedAdapter adapter) {
        return adapter.adEventListener;
    }

    /**
     * Each WeakReference getter returns adReference as a raw type, so callers cast what get()
     * yields, as onLoadSuccess does for the handler.
     */
    public static WeakReference getAdRef(MintegralRewardedAdapter adapter) {
        return adapter.adReference;
    }

    public static AdEventListener getClickTarget(MintegralRewardedAdapter adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getCloseTarget(MintegralRewardedAdapter adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getClickedAdInstance(MintegralRewardedAdapter adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getImpressionTarget(MintegralRewardedAdapter adapter) {
        return adapter.adEventListener;
    }

    public static AdEventListener getClosedAdInstance(MintegralRewardedAdapter adapter) {
        return adapter.adEventListener;
    }

    public static AdVerificationReporter getLoader(MintegralRewardedAdapter adapter) {
        return adapter.verificationReporter;
    }

    public static WeakReference getRequestAdRef(MintegralRewardedAdapter adapter) {
        return adapter.adReference;
    }

    public static WeakReference getLoaderAdRef(MintegralRewardedAdapter adapter) {
        return adapter.adReference;
    }

    public static EventBus getTracker(MintegralRewardedAdapter adapter) {
        return adapter.eventBus;
    }

    public static AHListener getAppHarbrListener(MintegralRewardedAdapter adapter) {
        return adapter.ahListener;
    }

    public static InAppBidding getInAppBidding(MintegralRewardedAdapter adapter) {
        return adapter.inAppBidding;
    }

    public static WeakReference getPlayAdRef(MintegralRewardedAdapter adapter) {
        return adapter.adReference;
    }

    public static AdEventListener getReadyAdInstance(MintegralRewardedAdapter adapter) {
        return adapter.adEventListener;
    }

    public AdInfo2 createAdInfo(MBRewardVideoHandler ad, String creativeId, Object adObject) {
        // creativeId may be null, which is what onLoadSuccess passes.
        AdInfo2 adInfo = new AdInfo2(AdSdk.MINTEGRAL, ad, AdFormat.REWARDED);
        adInfo.setCreativeId(creativeId);

        return adInfo;
    }

    @Override
    public Object getInternalListener() {
        return null;
    }

    @Override
    public void captureOriginalListener() {
        // Keep the publisher's own listener so events can be forwarded to it
        listener = DeepSearch.findCached(AdObjectType.MINTEGRAL_REWARDED_LISTENER_OBJECT, RewardVideoListener.class, adReference.get(), 3);
    }

    @Override
    public void attachListener() {
        // Replaces whatever listener the handler holds. The original should already be captured by
        // captureOriginalListener, or it cannot be forwarded to or restored.
        if (adReference != null && adReference.get() != null) {
            // Reached only while both the reference and the handler it points to are present;
            // otherwise nothing is installed.
            adReference.get().setRewardVideoListener(proxyListener);
        }
    }

    @Override
    public void releaseResources() {
        if (adReference != null && adReference.get() != null) {
            // Restores the captured publisher listener before the base release; this is null if
            // capture found nothing.
            adReference.get().setRewardVideoListener(listener);
        }
        super.releaseResources();
        // Cleared last, so any proxy callback that arrives after release skips forwarding.
        listener = null;
    }
}
