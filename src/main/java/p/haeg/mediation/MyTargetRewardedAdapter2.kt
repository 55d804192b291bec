package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.nz.target.ads.Reward
import com.nz.target.ads.RewardedAd
import com.nz.target.common.models.IAdLoadingError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyTargetRewardedAdapter2(
    private val mediationParams: MediationParams
) : AdLoaderBase<RewardedAd>(mediationParams) {

    /**
     * Prefers the listener passed in the mediation params and falls back to the one already set on
     * the loaded ad.
     */
    override fun resolveListener() {
        val original =
            (mediationParams.getOriginalListener() as? RewardedAd.RewardedAdListener)
                ?: (adRef?.get()?.listener)

        listener = original
    }

    private var listener: RewardedAd.RewardedAdListener? = null

    init {
        initialize()
    }

    /**
     * Wraps the app's listener so that each callback reaches adapterImp first and is then
     * forwarded to the resolved listener.
     */
    private val adListener: RewardedAd.RewardedAdListener = object : RewardedAd.RewardedAdListener {
        override fun onLoad(view: RewardedAd) {
            // Drops state from any earlier load before the new ad is recorded.
            resetAdState()

            adRef = WeakReference(view)
            val adData = createAdData(view, null, null)
            adData.setAdSdk(AdSdk.MYTARGET)

            // The app's onLoad runs on the main thread only after adapterImp is built, so later
            // callbacks can reach it. If coroutineScope is null, onLoad is never forwarded.
            coroutineScope?.launch {
                val networkParams = createNetworkParams(view, adData, "MyTargetMediationAdapter")
                adapterImp = MyTargetRewardedAdapter(networkParams)
                adapterImp?.onAdLoaded(view)

                withContext(Dispatchers.Main) {
                    listener?.onLoad(view)
                }
            }
        }

        override fun onNoAd(reason: IAdLoadingError, view: RewardedAd) {
            listener?.onNoAd(reason, view)
        }

        override fun onClick(view: RewardedAd) {
            adapterImp?.onAdClicked()
            listener?.onClick(view)
        }

        override fun onDismiss(view: RewardedAd) {
            // Closed is reported before stop, and both before the app hears of the dismissal.
            adapterImp?.onAdClosed()
            adapterImp?.onStop()
            listener?.onDismiss(view)
        }

        override fun onDisplay(view: RewardedAd) {
            networkParams.getScope()
            adapterImp?.onAdDisplayed(adRef?.get())
            listener?.onDisplay(view)
        }

        override fun onReward(reward: Reward, view: RewardedAd) {
            listener?.onReward(reward, view)
        }
    }

    override fun getListenerObject(): Any = adListener

    fun getAdSource(adView: RewardedAd?): String {
        // Empty string when the ad or its source is null.
        return adView?.getAdSource() ?: ""
    }

    override fun createAdData(view: RewardedAd, creativeId: String?, excludedData: Any?): AdInfo2 {
        adSource = getAdSource(view)
        return AdInfo2(
            AdSdk.MYTARGET,
            view,
            AdFormat.INTERSTITIAL,
            adSource
        )
    }

    override fun release() {

    }
}
