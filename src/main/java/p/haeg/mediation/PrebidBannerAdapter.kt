package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import org.prebid.mobile.api.exceptions.AdException
import org.prebid.mobile.api.rendering.BannerView
import org.prebid.mobile.api.rendering.listeners.BannerViewListener
import org.prebid.mobile.rendering.bidding.interfaces.BannerEventHandler

/**
 * [PrebidBannerAdapter] provides a wrapper for Prebid banner event handling.
 * This class extends [AdLoaderBase] and handles the integration with the AppHarbr SDK specifically
 * for banner ads within the Prebid framework.
 *
 * @param mediationParams The initialization parameters for setting up the banner event handler.
 */
class PrebidBannerAdapter(mediationParams: MediationParams) :
    AdLoaderBase<BannerView>(mediationParams) {

    // Internal listener for handling banner view events.
    private lateinit var internalAdListener: BannerViewListener

    // External listener for handling banner events exposed to the application.
    var appListener: BannerViewListener? = null

    val mediationParams = mediationParams

    /**
     * The internal listener is created before initialize runs, because attachListener attaches
     * nothing until internalAdListener is initialized.
     */
    init {
        initInternalListener()
        initialize()
    }

    /**
     * Hands an embedded GAM banner to the GAM adapter when present, otherwise handles the Prebid banner itself.
     */
    fun onAdLoaded2(ad: Any?) {
        // The analysis is reset before the null check, so even a null ad clears the previous
        // analysis.
        verificationReporter.reset()
        ad ?: return
        // Without a BannerEventHandler inside the ad, nothing further happens: neither adapter nor
        // the app listener sees the load.
        val findField =
            DeepSearch.findFirst(BannerEventHandler::class.java, ad, 0)
        findField?.let {
            val embeddedBannerField = ReflectionUtils.findField(it.javaClass, "embeddedBanner")
            embeddedBannerField?.let { field ->
                field.isAccessible = true
                // The `?:` runs only when the embeddedBanner value is null; otherwise the GAM
                // adapter takes the embedded banner and the Prebid path is skipped.
                field.get(it)?.apply {
                    GamAdManagerBannerAdapter(mediationParams.copy(adObject = this)).onLoad(this)
                } ?: prebidAdLoaded(ad as BannerView, findField)
            }
            // The app is told of the load in both branches, but only when the handler has an
            // embeddedBanner field.
            if (embeddedBannerField != null) {
                // The ad must be a BannerView here; the cast throws otherwise.
                appListener?.onAdLoaded(ad as BannerView)
            }
        }
    }

    fun prebidAdLoaded(bannerView: BannerView, findField: BannerEventHandler) {
        val impressionData = PrebidAdResolver.resolveCreativeId(findField)
        val adInfo = createAdInfo(bannerView, impressionData, null)
        // The sizes must not be empty, since first() throws on an empty collection; with one
        // entry, both arguments are the same size.
        bannerView.bidResponse.adUnitConfiguration.sizes.let { sizes ->
            adInfo.setSize(AdSizes(AdFormat.BANNER, sizes.first(), sizes.last()))
        }
        val params = createAdNetworkParams(bannerView,adInfo,"PrebidBannerAdapter")
        // A null handler leaves adEventListener null, so later display events reach only the app
        // listener.
        adLoadResult = AdNetworkAdapterFactory.resolveAndCreateAdapter(params)
        adEventListener = adLoadResult?.adapter
        adEventListener?.onAdLoaded(adLoadResult?.ensureAdObject())
    }

    override fun captureOriginalListener() {
        try {
            adReference.get()?.let { ad ->
                appListener =
                    ReflectionUtils.readField(
                        ad,
                        ReflectionUtils.findFieldByTypeName(ad.javaClass, "BannerViewListener")
                    ) as? BannerViewListener
            }
        } catch (e: Exception) {
            // On failure the error is reported and appListener keeps its previous value.
            ImpressionReporter.reportWithId(
                ErrorType.MISSING_AD_LISTENER,
                "BannerViewListener",
                "Missing Prebid BannerViewListener"
            )
            SdkLogger.logException(e)
        }
    }

    override fun attachListener() {
        if (::internalAdListener.isInitialized) {
            adReference.get()?.let { ad ->
                ad.setBannerListener(internalAdListener)
            }
        }
    }


    /**
     * Creates the internal ad listener for handling banner-specific events such as ad clicks, displays, and failures.
     */
    fun initInternalListener() {
        internalAdListener = object : BannerViewListener {
            override fun onAdLoaded(ad: BannerView) {
                // resetState runs before the load is handled.
                resetState()
                onAdLoaded2(ad)
            }

            // Failures, clicks and closes go only to the app listener, not to eventListener.
            override fun onAdFailed(bannerView: BannerView?, exception: AdException?) {
                appListener?.onAdFailed(bannerView, exception)
            }

            override fun onAdClicked(bannerView: BannerView?) {
                appListener?.onAdClicked(bannerView)
            }

            override fun onAdClosed(bannerView: BannerView?) {
                appListener?.onAdClosed(bannerView)
            }

            override fun onAdDisplayed(ad: BannerView) {
                // The internal event listener is told of the display before the app listener.
                adEventListener?.onAdDisplayed(ad)
                appListener?.onAdDisplayed(ad)
            }
        }
    }

    override fun getInternalListener(): BannerViewListener {
        return internalAdListener
    }

    /**
     * Creates AdInfo instance specified for banner
     * @param bannerView The Prebid banner view.
     * @param creativeId Creative id of the loaded ad.
     * @return Instance of [AdInfo2] class.
     */
    override fun createAdInfo(
        bannerView: BannerView,
        creativeId: String?,
        excludedData: Any?
    ): AdInfo2 {
        return AdInfo2(
            AdSdk.PREBID,
            bannerView,
            AdFormat.BANNER,
            creativeId
        )
    }

}
