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

/**
 * Hands out its own listener, which does internal tracking and then forwards each event to the
 * app's listener.
 */
class MyTargetInterstitialAdapter constructor(mediationParams: MediationParams) :
    AdAdapterBase<InterstitialAd>(mediationParams) {

    private val mediationParams: MediationParams = mediationParams
    private var adListener: InterstitialAdListener? = null

    init {
        // Init blocks run in declaration order, so this executes before interstitialListener below
        // is assigned.
        initializeAdapter()
    }

    private val interstitialListener: InterstitialAdListener = object : InterstitialAdListener {
        override fun onClick(ad: InterstitialAd) {
            adHandler?.onAdClicked()
            adListener?.onClick(ad)
        }

        override fun onDismiss(ad: InterstitialAd) {
            // Closed and stop are reported only when a handler exists; the app listener is told
            // regardless.
            if (adHandler != null) {
                adHandler?.onAdClosed()
                adHandler?.onStop()
            }
            adListener?.onDismiss(ad)
        }

        override fun onDisplay(ad: InterstitialAd) {
            displayTracker.trackDisplay()
            adHandler?.onAdDisplayed(adRef?.get())
            adListener?.onDisplay(ad)
        }

        override fun onLoad(ad: InterstitialAd) {
            // Load state is reset and the ad reference replaced before a handler is built for the
            // new ad.
            resetLoadState()
            adRef = WeakReference(ad)
            val adResult = createAdResult(ad, null, null)
            adResult.sdk = AdSdk.MYTARGET
            // The app's onLoad arrives on the main thread only after onAdLoaded; with a null scope
            // neither happens.
            scope?.launch {
                adHandler = InterstitialAdapterFactory().createInterstitialAdapter(createAdNetworkParams(ad, adResult, "MyTargetMediationAdapter"))
                adHandler?.onAdLoaded(ad)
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

    override fun prepareLoad() {
        val listener = mediationParams.getListener() as? InterstitialAdListener
        // A listener from the mediation params wins; otherwise the one already set on the current
        // ad is kept.
        adListener = listener ?: adRef?.get()?.listener
    }

    override fun attachCallbacks() {
    }

    fun getAdSource(adImp: InterstitialAd?): String {
        // A null ad or a null source gives an empty string.
        return adImp?.adSource.orEmpty()
    }

    override fun createAdResult(view: InterstitialAd, creativeId: String?, excludedData: Any?): AdData {
        this.adSource = getAdSource(view)
        return AdData(AdSdk.MYTARGET, view, AdFormat.INTERSTITIAL, adSource)
    }

    override fun getInternalListener(): Any = interstitialListener
}
