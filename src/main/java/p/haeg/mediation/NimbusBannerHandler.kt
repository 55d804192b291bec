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
                scope = adNetworkParams.scope,
            sdk = AdSdk.NIMBUS,
            activityList = emptyList(),
            adFormat = AdFormat.BANNER,
            safeDefaultId = adNetworkParams.mediatorExtraData.sdkOrigin,
            defaultAdUnitId = adNetworkParams.mediatorExtraData.defaultId,
            playerAdapter = null
        )
    )
) {

    init {
        bindAndStart(
            loadedAd = adNetworkParams.loadedAd,
            mediatorExtraData = adNetworkParams.mediatorExtraData,
            parsedMediationExtraData = null
        )
    }

    override fun bindAdView(adView: Any?, mediatorExtraData: AdData?) {
        // Without in-app bidding, adWrapper becomes null and replaces any earlier wrapper. The
        // adHolder cast runs only with bidding and throws for any other extractor type.
        adWrapper = adNetworkParams.inAppBidding?.let {
            InAppBiddingAdapter(
                inAppBidding = it,
                adViewExtractor = adNetworkParams.adHolder as NimbusMetaDataExtractor,
                adData = mediatorExtraData,
                adType = AdType2.NATIVE_BANNER_AD
            )
        }
    }

    override fun getVerificationStatus(): VerificationStatus {
        return VerificationStatus.DO_NOT_WAIT
    }

    override fun onAdDisplayed(view: Any?) {}

    override fun onAdLoaded(adNetworkView: Any?) {
        // adNetworkView is ignored. Without in-app bidding, the base onAdLoaded is skipped
        // entirely.
        adNetworkParams.inAppBidding ?: return
        // The base class receives the bidding object in place of the loaded view.
        super.onAdLoaded(adNetworkParams.inAppBidding)
        // Attach every WebView found in the Nimbus response to the verification session
        AdObjectReader.findWebViews(
            WebView::class.java,
            rootView = NimbusResponseResolver.getNimbusResponseFromParams(adNetworkParams),
            maxDepth = 10,
        ) { webView ->
            verificationSession.attachView(webView)
        }
    }

}
