/*
 * Wraps a MyTarget interstitial by giving the SDK an internal listener that forwards every
 * callback to the app's original listener, and click, display, dismiss and load callbacks also to
 * the adapter's event listener. The original listener comes from the publisher listener in the
 * mediation params, or else from the loaded ad. On load, state is reset, the ad is held weakly,
 * and an event listener is built off the main thread before the app's onLoad is posted back to the
 * main thread.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.nz.target.ads.InterstitialAd
import com.nz.target.ads.InterstitialAd.InterstitialAdListener
import com.nz.target.common.models.IAdLoadingError
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MyTargetInterstitialAdapter constructor(mediationParams: MediationParams) :
    AdAdapterBase<InterstitialAd>(mediationParams) {

    private val mediationParams: MediationParams = mediationParams
    private var adListener: InterstitialAdListener? = null

    init {
        initialize()
    }

    private val interstitialListener: InterstitialAdListener = object : InterstitialAdListener {
        override fun onClick(ad: InterstitialAd) {
            adEventListener?.onAdClicked()
            adListener?.onClick(ad)
        }

        override fun onDismiss(ad: InterstitialAd) {
            if (adEventListener != null) {
                adEventListener?.onAdClosed()
                adEventListener?.onStop()
            }
            adListener?.onDismiss(ad)
        }

        override fun onDisplay(ad: InterstitialAd) {
            verificationReporter.disableAnalysis()
            adEventListener?.onAdDisplayed(adReference?.get())
            adListener?.onDisplay(ad)
        }

        override fun onLoad(ad: InterstitialAd) {
            resetState()
            // onDisplay reads the ad back through this reference, so it stays null until the first
            // load.
            adReference = WeakReference(ad)
            val adResult = createAdResult(ad, null, null)
            adResult.sdk = AdSdk.MYTARGET
            // The app's onLoad arrives on the main thread only after onAdLoaded.
            CoroutineHolder.defaultScope.launch {
                // Each load replaces the event listener, so later callbacks report to the adapter
                // built for the newest ad.
                adEventListener = InterstitialAdapterFactory().createInterstitialAdapter(createAdNetworkParams(ad, adResult, "MyTargetMediationAdapter"))
                adEventListener?.onAdLoaded(ad)
                withContext(Dispatchers.Main) {
                    adListener?.onLoad(ad)
                }
            }
        }

        override fun onNoAd(error: IAdLoadingError, ad: InterstitialAd) {
            adListener?.onNoAd(error, ad)
        }

        override fun onVideoCompleted(ad: InterstitialAd) {
            adListener?.onVideoCompleted(ad)
        }
    }

    override fun captureOriginalListener() {
        val listener = mediationParams.publisherListener as? InterstitialAdListener
        // The publisher listener wins; the fallback can only succeed after a load has set
        // adReference.
        adListener = listener ?: adReference?.get()?.listener
    }

    override fun attachListener() {
    }

    fun getAdSource(adImp: InterstitialAd?): String {
        return adImp?.adSource.orEmpty()
    }

    fun createAdResult(view: InterstitialAd, creativeId: String?, excludedData: Any?): AdData {
        // Stores the ad source as the unit id as a side effect, an empty string when the source is
        // null.
        this.adUnitId = getAdSource(view)
        return AdData(AdSdk.MYTARGET, view, AdFormat.INTERSTITIAL, adUnitId)
    }

    override fun getInternalListener(): Any = interstitialListener
}
