/*
 * Intercepts a MyTargetView's listener so that banner events go through the SDK's own handling
 * before reaching the app's original listener. The app's listener is captured first and then
 * replaced by the internal one. On load, the view is held weakly, mediator data is built, and a
 * MyTargetBannerAdapter is created on a background coroutine. After that, onLoad is forwarded to
 * the app on the main thread. Clicks and shows reach that adapter first and then the app.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.nz.target.ads.MyTargetView
import com.nz.target.common.models.IAdLoadingError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

internal class MyTargetAdapter(mediationParams: MediationParams) :
    AdAdapterBase<MyTargetView>(mediationParams) {

    private val mediationParams = mediationParams

    private var externalListener: MyTargetView.MyTargetViewListener? = null
    /**
     * This field initializer runs before the init block, so initialize() already sees the
     * listener.
     */
    private var listener = createListener()

    init {
        initialize()
    }

    override fun getInternalListener(): MyTargetView.MyTargetViewListener = listener

    /**
     * This must run before attachListener. Otherwise it would read back the internal listener, and
     * every forwarded call would loop into itself.
     */
    override fun captureOriginalListener() {
        externalListener = adReference!!.get()?.listener
    }

    override fun attachListener() {
        adReference!!.get()?.listener = listener
    }

    private fun createListener(): MyTargetView.MyTargetViewListener = object : MyTargetView.MyTargetViewListener {
        override fun onLoad(ad: MyTargetView) {
            try {
                resetState()
                adReference = WeakReference(ad)
                val mediatorExtraData = createMediatorData(ad, null, null)

                mediatorExtraData.sdk = AdSdk.MYTARGET

                // Build the ad listener off the caller's thread, then forward onLoad on the main thread
                CoroutineHolder.defaultScope.launch {
                    val adParams = createAdNetworkParams(ad, mediatorExtraData, "MyTargetMediationAdapter")

                    adEventListener = MyTargetBannerAdapter(adParams).apply {
                        onAdLoaded(ad)
                    }

                    withContext(Dispatchers.Main) {
                        externalListener?.onLoad(ad)
                    }
                }
            } catch (e: Exception) {
                SdkLogger.logException(e)
                // If setup throws here, the app still receives onLoad, directly on the calling
                // thread.
                externalListener?.onLoad(ad)
            }
        }

        override fun onNoAd(error: IAdLoadingError, ad: MyTargetView) {
            externalListener?.onNoAd(error, ad)
        }

        override fun onClick(ad: MyTargetView) {
            adEventListener?.onAdClicked()
            externalListener?.onClick(ad)
        }

        override fun onShow(ad: MyTargetView) {
            verificationReporter.disableAnalysis()
            adEventListener?.onAdDisplayed(adReference?.get())
            externalListener?.onShow(ad)
        }
    }

    /**
     * The mediator data always marks the view as a MyTarget banner, labelled with its runtime
     * simple class name.
     */
    fun createMediatorData(view: MyTargetView, creativeId: String?, excludedData: Any?): MediatorExtraData {
        val viewClassName = view.javaClass.simpleName
        return MediatorExtraData(
            AdSdk.MYTARGET,
            view,
            AdFormat.BANNER,
            viewClassName
        )
    }
}
