/*
 * Controls verification of Nimbus banners. The base controller gets a features manager with no
 * display activities and no player muter, and construction binds the loaded ad. A wrapper is
 * created only when in-app bidding data exists. Verification never waits, and on load the
 * controller hands the bidding object to the base class before attaching every WebView found in
 * the Nimbus response.
 */
package p.haeg.mediation

import android.webkit.WebView
import com.appharbr.sdk.adapter.VerificationStatus
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat

class NimbusBannerHandler(adNetworkParams: AdNetworkParams) :
    AdBaseController(
        adNetworkParams,
        AdFeaturesManager(
            FeaturesParams(
                eventBus = adNetworkParams.eventBus,
                coroutineScope = adNetworkParams.scope,
            adSdk = AdSdk.NIMBUS,
            displayActivityClassNameList = emptyList(),
            adFormat = AdFormat.BANNER,
            mediationSdk = adNetworkParams.mediatorExtraData.sdkOrigin,
            adUnitId = adNetworkParams.mediatorExtraData.defaultId,
            playerMuter = null
        )
    )
) {

    /**
     * This runs after the base controller is constructed, using the same loaded ad and extra data.
     */
    init {
        bindAndStart(
            adNetworkParams.loadedAd,
            adNetworkParams.mediatorExtraData,
            null
        )
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: AdData?) {
        // adWrapper becomes null when inAppBidding is null; adView is not used.
        adWrapper = adNetworkParams.inAppBidding?.let {
            InAppBiddingAdapter(
                bidding = it,
                dataExtractor = adNetworkParams.adHolder as NimbusDataExtractor,
                mediatorExtraData = mediatorExtraData,
                adNativeFormatClass = AdFormatClass.NATIVE_BANNER_AD
            )
        }
    }

    /**
     * DO_NOT_WAIT is returned for every ad.
     */
    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    /**
     * Display needs no handling here.
     */
    override fun onAdDisplayed(view: Any?) {}

    override fun onAdLoaded(adNetworkView: Any?) {
        // Without bidding data, neither the base load handling nor WebView attachment happens.
        adNetworkParams.inAppBidding ?: return
        // The base class receives the bidding object, not the adNetworkView argument.
        super.onAdLoaded(adNetworkParams.inAppBidding)
        // Attach every WebView found in the Nimbus response to the verification session
        AdObjectReader.findWebViews(
            WebView::class.java,
            NimbusResponseResolver.getNimbusResponseFromParams(adNetworkParams),
            10,
        ) { webView ->
            verificationSession.attachView(webView)
        }
    }

}
