/*
 * Builds a BidMachine rewarded verifier whose wrapper exists only when the ad holder is a
 * BidMachineRewardedHandler and a rewarded config is loaded. On load, the ad's WebView is searched
 * for and attached to the display tracker. On display, the activity goes to the wrapper first and
 * then to listeners.
 */
package p.haeg.mediation

import android.app.Activity
import android.webkit.WebView
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

/**
 * The BidMachine rewarded verifier used once BidMachineRewardedHandler (the ad holder) has read
 * the ad's creative id: its wrapper reads the ad's ids from that handler.
 */
class BidMachineRewardedAdapter(adNetworkParams: AdNetworkParams) :
    BaseFullscreenAdapter(
        adNetworkParams,
        BidMachineRewardedProvider.createBidMachineParams(adNetworkParams),
        false
    ) {

    private var bidMachineConfig: RewardedPollerConfig? = null

    init {
        // Runs after the initializer above, so the config is in place before setupAd runs.
        loadRewardedDetails()
        setupAd(adNetworkParams.loadedAd, adNetworkParams.mediatorExtraData, null, null)
    }

    override fun prepareAd(adView: Any?, mediatorExtraData: AdData?) {
        if (adView == null || mediatorExtraData == null) return
        val handler = adNetworkParams.adHolder as? BidMachineRewardedHandler ?: return
        // If the handler is present but there is no config, let yields null and adWrapper is
        // cleared rather than kept. The config only gates creation and is not passed to the
        // wrapper.
        adWrapper = bidMachineConfig?.let {
            BidMachineAdWrapper(adView, AdFormat.REWARDED, mediatorExtraData, handler)
        }
    }

    override fun pauseTracking() {
        super.pauseTracking()
        loadRewardedDetails()
    }

    override fun onAdDisplayed(view: Any?) {
        super.onAdDisplayed(view)
        val activity = (view as? Activity) ?: ReflectionUtils.getCurrentActivity()
        // Because of the safe call, the activity still reaches listeners when there is no wrapper.
        adWrapper?.onActivityAttached(activity)
        eventListener.publish(AdEvent.ON_AD_ACTIVITY_DISPLAYED, activity)
    }

    override fun onAdLoaded(adNetworkView: Any?) {
        super.onAdLoaded(adNetworkView)
        // A null config gives a null md value here.
        DeepSearch.findCachedAsync(
            AdObjectType.BID_MACHINE_REWARDED_WV,
            WebView::class.java,
            adNetworkView,
            bidMachineConfig?.webViewMetaData?.md
        ) {
            displayTracker.attachView(it)
        }
    }

    private fun loadRewardedDetails() {
        // The safe cast leaves the config null when the entry is absent or of another type. That
        // stops prepareAd from building a wrapper and nulls the md value above.
        bidMachineConfig =
            AdapterManager.getInstance().getAdapter(AdSdk.BID_MACHINE, AdFormat.REWARDED) as? RewardedPollerConfig
    }
}
