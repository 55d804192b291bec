package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.cytedance.sdk.openadsdk.api.reward.PAGRewardItem
import com.cytedance.sdk.openadsdk.api.reward.PAGRewardedAd
import com.cytedance.sdk.openadsdk.api.reward.PAGRewardedAdInteractionListener
import com.cytedance.sdk.openadsdk.api.reward.PAGRewardedAdLoadListener
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class PangleRewardedNetwork(mediationParams: MediationParams) :
    AdAdapterBase<PAGRewardedAd>(mediationParams) {

    /**
     * Construction fails here if the load listener is not a PAGRewardedAdLoadListener.
     */
    private var loadListener = mediationParams.loadListener as PAGRewardedAdLoadListener

    /**
     * Initializers run in declaration order, so this runs before interactionListener and
     * loadCallback below are assigned.
     */
    init {
        initializeSDK()
    }

    val interactionListener: PAGRewardedAdInteractionListener =
        object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {
                eventsBridge.disableAnalysis()
                adListener?.onAdDisplayed(adRef?.get())
            }

            override fun onAdClicked() {
                adListener?.onAdClicked()
            }

            override fun onAdDismissed() {
                adListener?.onAdClosed()
            }

            override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {}
            override fun onUserEarnedRewardFail(code: Int, message: String?) {}
        }

    override val loadCallback: PAGRewardedAdLoadListener =
        object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(rewardedAd: PAGRewardedAd) {
                // State is reset before adRef points at the newly loaded ad.
                invalidateState()
                // Weak reference, so holding it does not keep the ad alive.
                adRef = WeakReference(rewardedAd)
                rewardedAd.adInteractionListener = interactionListener
                val adData = createAdData(rewardedAd, null, null)
                adData.sdk = AdSdk.PANGLE

                // With a null scope, no adapter is created and the publisher's listener never
                // receives onAdLoaded.
                scope?.launch {
                    adListener =
                        PangleRewardedAdapter(AdNetworkParams(eventsBridge, adData, rewardedAd, eventBus, ahListener))
                    adListener?.onAdLoaded(rewardedAd)
                    // The publisher's listener is called on the main thread, after the internal
                    // adapter has seen the load.
                    withContext(Dispatchers.Main) {
                        loadListener.onAdLoaded(rewardedAd)
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                // Errors go straight to the publisher's listener; no adapter is created.
                loadListener.onError(code, message)
            }
        }

    override fun createAdData(view: PAGRewardedAd?, creativeId: String?, excludedData: Any?): AdData {
        // A null view becomes a new Object, so adObjectRef is never null.
        val usedView = view ?: Any()
        return AdData(
            sdk = AdSdk.PANGLE,
            adObjectRef = usedView,
            format = AdFormat.REWARDED,
            adRef?.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }

    override fun onActivate() {

    }

    override fun onDeactivate() {

    }

}
