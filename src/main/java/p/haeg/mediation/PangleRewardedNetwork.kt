/*
 * Stands between Pangle's rewarded load callbacks and the publisher's listener. loadCallback is
 * handed out as the internal listener. When an ad loads, it stores a weak reference to the ad,
 * attaches interactionListener and builds AdData. It then creates a PangleRewardedAdapter as
 * adEventListener on a background scope and only afterwards forwards the load to the publisher on
 * the main thread. Show, click and dismiss events go to whatever adEventListener is set at that
 * moment.
 */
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
     * The cast throws at construction if the publisher listener is not a
     * PAGRewardedAdLoadListener.
     */
    private var loadListener = mediationParams.publisherListener as PAGRewardedAdLoadListener

    init {
        initialize()
    }

    val interactionListener: PAGRewardedAdInteractionListener =
        object : PAGRewardedAdInteractionListener {
            override fun onAdShowed() {
                // Analysis is disabled before the display event is passed on; a collected weak
                // reference passes null as the ad.
                verificationReporter.disableAnalysis()
                adEventListener?.onAdDisplayed(adReference?.get())
            }

            override fun onAdClicked() {
                adEventListener?.onAdClicked()
            }

            override fun onAdDismissed() {
                adEventListener?.onAdClosed()
            }

            override fun onUserEarnedReward(rewardItem: PAGRewardItem?) {}
            override fun onUserEarnedRewardFail(code: Int, message: String?) {}
        }

    override fun getInternalListener(): PAGRewardedAdLoadListener = loadCallback

    val loadCallback: PAGRewardedAdLoadListener =
        object : PAGRewardedAdLoadListener {
            override fun onAdLoaded(rewardedAd: PAGRewardedAd) {
                // State is reset before the new ad reference is stored, so a reload replaces the
                // previous ad's data.
                resetState()
                adReference = WeakReference(rewardedAd)
                rewardedAd.adInteractionListener = interactionListener
                // adReference already points at rewardedAd here, which lets createAdData read its
                // tag_id.
                val adData = createAdData(rewardedAd, null, null)
                adData.sdk = AdSdk.PANGLE

                CoroutineHolder.defaultScope.launch {
                    adEventListener =
                        PangleRewardedAdapter(AdNetworkParams(verificationReporter, adData, rewardedAd, eventBus, ahListener))
                    // The adapter is built and told of the load before the publisher is, and
                    // withContext suspends until the main-thread callback returns.
                    adEventListener?.onAdLoaded(rewardedAd)
                    withContext(Dispatchers.Main) {
                        loadListener.onAdLoaded(rewardedAd)
                    }
                }
            }

            override fun onError(code: Int, message: String) {
                // Load errors skip the adapter and go straight to the publisher.
                loadListener.onError(code, message)
            }
        }

    /**
     * A null view is replaced by a plain Any() placeholder. The id comes from the "tag_id" media
     * extra of the referenced ad and is null when absent or not a String.
     */
    fun createAdData(view: PAGRewardedAd?, creativeId: String?, excludedData: Any?): AdData {
        val usedView = view ?: Any()
        return AdData(
            AdSdk.PANGLE,
            usedView,
            AdFormat.REWARDED,
            adReference?.get()?.mediaExtraInfo?.get("tag_id") as? String
        )
    }

    fun onActivate() {

    }

    fun onDeactivate() {

    }

}
