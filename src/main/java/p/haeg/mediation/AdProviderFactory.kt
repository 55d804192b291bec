/*
 * Turns a mediation SDK origin and an ad format into an ad-verification adapter or native ad
 * handler, or null when no path applies. createAdapterForFormat sends banner, interstitial and
 * rewarded formats to per-format factories, and each of these switches on the SDK origin. GAM
 * requests go through buildGamAdRequest and then bidder matchers. ADMOB and MAX are gated by
 * isAdapterSupported, which compares an adapter name with the names listed in the AdapterManager
 * configuration for that SDK and format. Native ads take the createNativeAd path, which also
 * requires InAppBidding and builds a fresh AdNetworkParams for each call.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import com.appharbr.sdk.engine.adnetworks.inappbidding.InAppBidding

import java.lang.ref.WeakReference

object AdProviderFactory {
    /**
     * Looks up the GAM adapter configuration for the request's format; if that adapter is not a
     * CidResolvingConfigBase, the holder receives null instead of failing. The banner,
     * interstitial and rewarded factories each pass a different GAM AdKey as refId.
     */
    fun buildGamAdRequest(refId: AdKey, adNetworkParams: AdNetworkParams): AdViewDataHolder {
        val adFormat = adNetworkParams.mediatorExtraData.format
        return AdViewDataHolder(
            AdapterManager.getInstance().getAdapter(AdSdk.GAM, adFormat) as? CidResolvingConfigBase,
            adNetworkParams.mediatorExtraData.sdkOrigin,
            adFormat,
            refId
        ).apply {
            // The ad is held weakly, so the holder does not keep the loaded ad from being garbage
            // collected, and the reference may later be cleared.
            setAdRef(WeakReference<Any>(adNetworkParams.loadedAd))
        }
    }

    /**
     * For GAM this tries bidder matchers against one shared request. For ADMOB and MAX it builds a
     * Prebid banner adapter only when the tag names a supported adapter. Any other SDK gives null.
     */
    fun createBannerAdapter(adSdk: AdSdk, adNetworkParams: AdNetworkParams): AdEventListener? {
        return when (adSdk) {
            AdSdk.GAM -> {
                val gamAdRequest =
                    buildGamAdRequest(
                        AdKey.GAM_BANNER_JSON, adNetworkParams
                    )
                // The first matcher that yields a bidder mediation creates the adapter
                val bidderAdapters = listOf(
                    AuctionIdMatcher(adNetworkParams),
                    PrebidUuidResolver(adNetworkParams),
                    AmazonBidMatcher(adNetworkParams),
                )
                // The return inside the loop leaves createBannerAdapter at once, so no matcher
                // after the first non-null extractor is asked; list order sets priority, e.g. an
                // AuctionIdMatcher hit means AmazonBidMatcher is never consulted.
                for (adapter in bidderAdapters) {
                    val bidderMediation = adapter.createExtractor(gamAdRequest)
                    if (bidderMediation != null) {
                        return bidderMediation.createAdapter(adNetworkParams)
                    }
                }
                // Reached only when every matcher returned null.
                null
            }

            AdSdk.ADMOB -> {
                if (isAdapterSupported(adNetworkParams.tag, adSdk, AdFormat.BANNER))
                    // ADMOB and MAX banners share this adapter class and differ only in the AdKey
                    // passed through PrebidMediationRefIdParams.
                    PrebidMediatedBannerAdapter(
                        adNetworkParams,
                        PrebidMediationRefIdParams(
                            AdKey.PREBID_ADMOB_BANNER_MRAID_WEBVIEW
                        )
                    )
                else null
            }

            AdSdk.MAX -> {
                if (isAdapterSupported(adNetworkParams.tag, adSdk, AdFormat.BANNER))
                    PrebidMediatedBannerAdapter(
                        adNetworkParams,
                        PrebidMediationRefIdParams(
                            AdKey.PREBID_MAX_BANNER_MRAID_WEBVIEW
                        )
                    )
                else null
            }

            else -> {
                logUnsupportedFormat(AdFormat.BANNER)
                null
            }
        }
    }

    /**
     * Formats other than banner, interstitial and rewarded, including native, yield null here;
     * native ads are built through createNativeAd instead.
     */
    fun createAdapterForFormat(
        adFormat: AdFormat,
        adNetworkParams: AdNetworkParams
    ): AdEventListener? {
        val mediatorExtraData = adNetworkParams.mediatorExtraData
        val adapter = when (adFormat) {
            AdFormat.BANNER -> createBannerAdapter(
                mediatorExtraData.sdkOrigin,
                adNetworkParams
            )

            AdFormat.INTERSTITIAL -> createInterstitialAdapter(
                mediatorExtraData.sdkOrigin,
                adNetworkParams
            )

            AdFormat.REWARDED -> createRewardedAdapter(
                mediatorExtraData.sdkOrigin,
                adNetworkParams
            )

            else -> null
        }
        // Records on the mediator data which SDK the chosen adapter reports, using AdSdk.NONE when
        // it reports none; nothing is written if no adapter was made or it has no networkParams.
        adapter?.networkParams?.let { params ->
            params.mediatorExtraData.apply {
                setSdk(adapter.getAdSdk() ?: AdSdk.NONE)
            }
        }
        return adapter
    }

    /**
     * Each call makes a fresh reporter and event bus bound to the application coroutine scope.
     */
    fun buildAdNetworkParams(
        mediatorExtraData: AdData,
        ad: Any?,
        inAppBidding: InAppBidding?,
    ) = AdNetworkParams(
        AdVerificationReporter(),
        mediatorExtraData,
        ad,
        EventBus(
            CoroutineHolder.defaultScope
        ),
        inAppBidding = inAppBidding
    )

    fun createNativeAd(
        mediatorExtraData: AdData,
        ad: Any?,
        inAppBidding: InAppBidding?,
        adapterName: String?,
        nativeFormatClass: AdFormatClass
    ): AdHandler? {
        // Checked before the SDK switch, so without InAppBidding no params are built and no native
        // handler is created for any SDK.
        if (inAppBidding == null) return null
        return when (mediatorExtraData.sdkOrigin) {
            // GAM natives use only the Prebid UUID resolver, called with no request object. The
            // result counts only if it is a BidderAdapter with a details chooser, whose bid is
            // created with that adapter's bidder UUID.
            AdSdk.GAM -> {
                val adNetworkParams =
                    buildAdNetworkParams(mediatorExtraData, ad, inAppBidding)
                (PrebidUuidResolver(adNetworkParams).createExtractor(null) as? BidderAdapter)?.let {
                    it.getDetailsTypeChooser()?.createBid(
                        ad,
                        inAppBidding,
                        mediatorExtraData,
                        nativeFormatClass,
                        it.getBidderUuid()
                    )
                }
            }

            AdSdk.ADMOB -> {
                // Unlike the banner and fullscreen paths, support here is checked against the
                // adapterName argument rather than adNetworkParams.tag. The handler pairs the
                // Prebid native JSON extractor with ad info whose loader reads the hb cache id
                // under the ADMOB native key; the MAX branch below differs only in that key.
                if (isAdapterSupported(
                        adapterName,
                        mediatorExtraData.sdkOrigin,
                        AdFormat.NATIVE
                    )
                ) {
                    val loader = buildAdNetworkParams(mediatorExtraData, ad, inAppBidding).let {
                        HbCacheIdLoader(it, AdKey.PREBID_ADMOB_NATIVE_STRING_UUID)
                    }
                    AdHandler(
                        PrebidNativeJsonExtractor(), PrebidAdInfo(
                            inAppBidding,
                            loader,
                            mediatorExtraData, nativeFormatClass
                        )
                    )
                } else null
            }

            AdSdk.MAX -> {
                if (isAdapterSupported(
                        adapterName,
                        mediatorExtraData.sdkOrigin,
                        AdFormat.NATIVE
                    )
                ) {
                    val loader = buildAdNetworkParams(mediatorExtraData, ad, inAppBidding).let {
                        HbCacheIdLoader(it, AdKey.PREBID_MAX_NATIVE_STRING_UUID)
                    }
                    AdHandler(
                        PrebidNativeJsonExtractor(), PrebidAdInfo(
                            inAppBidding,
                            loader,
                            mediatorExtraData, nativeFormatClass
                        )
                    )
                } else null
            }

            else -> {
                logUnsupportedFormat(AdFormat.NATIVE)
                null
            }
        }
    }

    fun logUnsupportedFormat(adFormat: AdFormat) {
    }

    fun isAdapterSupported(
        adapterName: String?,
        mediationSdk: AdSdk,
        adFormat: AdFormat
    ): Boolean {
        // Names are matched by substring: a name such as "x.FooAdapterV2" is supported when the
        // configuration lists "FooAdapter". A null name, an adapter that is not a
        // PlayerConfigProvider, a missing data provider or list, or an empty list all give false.
        if (adapterName == null) return false
        return (AdapterManager.getInstance().getAdapter(mediationSdk, adFormat) as? PlayerConfigProvider)?.dataProvider?.adapters
            ?.any { adapterName.contains(it) } ?: false
    }

    // Method to create an interstitial ad adapter
    fun createInterstitialAdapter(adSdk: AdSdk, adNetworkParams: AdNetworkParams): AdEventListener? {
        return when (adSdk) {
            AdSdk.GAM -> {
                val gamAdRequest =
                    buildGamAdRequest(
                        AdKey.GAM_INTERSTITIAL_JSON,
                        adNetworkParams
                    )
                // Unlike banners, GAM interstitials consult only the Prebid UUID resolver; a null
                // extractor gives a null adapter.
                val bidderMediation = PrebidUuidResolver(adNetworkParams).createExtractor(gamAdRequest)
                bidderMediation?.createAdapter(adNetworkParams)
            }

            AdSdk.ADMOB -> {
                if (isAdapterSupported(adNetworkParams.tag, adSdk, AdFormat.INTERSTITIAL))
                    // Once the tag check passes, ADMOB and MAX interstitials take the same path,
                    // each call building a new AdNetworkHandlerFactory.
                    AdNetworkHandlerFactory().createAdHandler(adNetworkParams)
                else null
            }

            AdSdk.MAX -> {
                if (isAdapterSupported(adNetworkParams.tag, adSdk, AdFormat.INTERSTITIAL))
                    AdNetworkHandlerFactory().createAdHandler(adNetworkParams)
                else null
            }

            else -> {
                logUnsupportedFormat(AdFormat.INTERSTITIAL)
                null
            }
        }
    }

    fun createRewardedAdapter(adSdk: AdSdk, adNetworkParams: AdNetworkParams): AdEventListener? {
        return when (adSdk) {
            AdSdk.GAM -> {
                val gamAdRequest =
                    buildGamAdRequest(
                        AdKey.GAM_REWARDED_JSON,
                        adNetworkParams
                    )
                val bidderMediation = PrebidUuidResolver(adNetworkParams).createExtractor(gamAdRequest)
                bidderMediation?.createAdapter(adNetworkParams)
            }

            AdSdk.ADMOB -> {
                if (isAdapterSupported(adNetworkParams.tag, adSdk, AdFormat.REWARDED)) {
                    // Each SDK supplies three keys, named for webview, dialog and ExoPlayer, in
                    // that order.
                    PrebidRewardedAdapter(
                        adNetworkParams,
                        PrebidMediationRefIdParams(
                            AdKey.PREBID_ADMOB_REWARDED_VAST_WEBVIEW,
                            AdKey.PREBID_ADMOB_REWARDED_VAST_DIALOG,
                            AdKey.PREBID_ADMOB_REWARDED_VAST_EXOPLAYER
                        )
                    )
                } else null
            }

            AdSdk.MAX -> {
                if (isAdapterSupported(adNetworkParams.tag, adSdk, AdFormat.REWARDED))
                    PrebidRewardedAdapter(
                        adNetworkParams,
                        PrebidMediationRefIdParams(
                            AdKey.PREBID_MAX_REWARDED_VAST_WEBVIEW,
                            AdKey.PREBID_MAX_REWARDED_VAST_DIALOG,
                            AdKey.PREBID_MAX_REWARDED_VAST_EXOPLAYER
                        )
                    )
                else null
            }

            else -> {
                logUnsupportedFormat(AdFormat.REWARDED)
                null
            }
        }
    }
}
