/*
 * Sits between a myTarget rewarded ad and the app's listener: adListener, handed out by
 * getInternalListener, tells the verifier about each event and then forwards it to the captured
 * original. On load it resets state and records the ad. On the default coroutine scope it builds
 * AdInfo2-based params and a MyTargetRewardedAdapter and reports the load. Only after that does it
 * call the app's onLoad on the main thread. Click, dismiss and display reach the adapter first,
 * while no-ad and reward are only forwarded.
 */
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

class MyTargetRewardedAdWrapper(
    private val mediationParams: MediationParams
) : AdLoaderBase<RewardedAd>(mediationParams) {

    override fun captureOriginalListener() {
        // The publisher listener from the mediation params takes precedence; the ad's current
        // listener is the fallback and may be null.
        val original =
            (mediationParams.publisherListener as? RewardedAd.RewardedAdListener)
                ?: (adReference?.get()?.listener)

        listener = original
    }

    private var listener: RewardedAd.RewardedAdListener? = null

    init {
        initialize()
    }

    private val adListener: RewardedAd.RewardedAdListener = object : RewardedAd.RewardedAdListener {
        override fun onLoad(view: RewardedAd) {
            // State is reset before adReference is replaced, so data from an earlier load is not
            // mixed in.
            resetState()

            adReference = WeakReference(view)
            val adData = createAdData(view, null, null)
            adData.setSdk(AdSdk.MYTARGET)

            // The app's onLoad runs on the main thread only after adapterImp is built, so later
            // callbacks can reach it.
            CoroutineHolder.defaultScope.launch {
                val networkParams = createAdNetworkParams(view, adData, "MyTargetMediationAdapter")
                adEventListener = MyTargetRewardedAdapter(networkParams)
                adEventListener?.onAdLoaded(view)

                withContext(Dispatchers.Main) {
                    listener?.onLoad(view)
                }
            }
        }

        override fun onNoAd(reason: IAdLoadingError, view: RewardedAd) {
            // Failed loads are only forwarded to the app; the verifier is not told.
            listener?.onNoAd(reason, view)
        }

        override fun onClick(view: RewardedAd) {
            adEventListener?.onAdClicked()
            listener?.onClick(view)
        }

        override fun onDismiss(view: RewardedAd) {
            // onAdClosed comes before onStop, and both run before the app's onDismiss.
            adEventListener?.onAdClosed()
            adEventListener?.onStop()
            listener?.onDismiss(view)
        }

        override fun onDisplay(view: RewardedAd) {
            // Analysis is turned off before the adapter hears of the display. The adapter gets the
            // weakly held ad, which can be null, rather than the callback's view.
            verificationReporter.disableAnalysis()
            adEventListener?.onAdDisplayed(adReference?.get())
            listener?.onDisplay(view)
        }

        override fun onReward(reward: Reward, view: RewardedAd) {
            listener?.onReward(reward, view)
        }
    }

    override fun getInternalListener(): Any = adListener

    fun getAdSource(adView: RewardedAd?): String {
        // A null ad or source gives an empty string, which createAdData then stores as adUnitId.
        return adView?.getAdSource() ?: ""
    }

    fun createAdData(view: RewardedAd, creativeId: String?, excludedData: Any?): AdInfo2 {
        // Setting adUnitId here is a side effect on the wrapper; creativeId and excludedData are
        // not used.
        adUnitId = getAdSource(view)
        return AdInfo2(
            AdSdk.MYTARGET,
            view,
            AdFormat.REWARDED,
            adUnitId
        )
    }

    override fun release() {

    }
}
