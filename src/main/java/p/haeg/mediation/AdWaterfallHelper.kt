package p.haeg.mediation

import android.os.Bundle
import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.lanlevio.impl.mediation.ads.MaxAdViewImpl
import com.lanlevio.mediation.MaxAd
import com.lanlevio.mediation.MaxNetworkResponseInfo
import com.lanlevio.mediation.ads.MaxAdView
import java.util.Locale
import org.json.JSONObject

/**
 * Stateless helpers over mediation waterfall data; each public method turns failures into null or
 * a fallback value rather than throwing.
 */
object AdWaterfallHelper {
    /**
     * Safely retrieves the network credentials for a given MaxAd from its waterfall information.
     *
     * This method returns the credentials of the first waterfall entry whose network matches the
     * ad's network or that has loaded an ad. It returns null if the waterfall or credentials are not available.
     *
     * @param ad The [MaxAd] object from which to extract waterfall credentials.
     * @return A [Bundle] containing the network credentials, or `null` if not available or if an error occurs.
     */
    fun getWaterfallCredentials(ad: MaxAd): Bundle? {
        try {
            val networkResponsesInfo = ad.waterfall?.networkResponses
            networkResponsesInfo?.let { networkResponseInfos ->
                for (networkResponseInfo: MaxNetworkResponseInfo in networkResponseInfos) {
                    // The first entry in waterfall order wins: one naming the ad's network, or one
                    // that loaded an ad, whichever comes first.
                    if (networkResponseInfo.mediatedNetwork.name.equals(ad.networkName) || networkResponseInfo.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                        return networkResponseInfo.credentials
                    }
                }
            }
        } catch (e: Exception) {
            // Suppress exception and return null
        }
        return null
    }

    /**
     * Retrieves the internal ad listener from a [MaxAdView] instance using reflection.
     *
     * @param adView The [MaxAdView] instance from which to extract the listener.
     * @return The internal listener, or `null` if not found or if an error occurs.
     */
    fun getAdViewListener(adView: Any): Any? {
        try {
            if (adView is MaxAdView) {
                val clazz = adView.javaClass
                // The field is located by its type name, not its field name, so it still resolves
                // if the field is renamed but keeps the same type.
                val maxAdViewImplName = ReflectionUtils.findFieldByTypeName(
                    clazz,
                    "MaxAdViewImpl"
                )
                // Any reflection failure or wrong cast is caught below and yields null.
                val maxAdViewImpl = ReflectionUtils.readField(adView, maxAdViewImplName) as MaxAdViewImpl?

                if (maxAdViewImpl != null) {
                    val adListenerField = ReflectionUtils.findField(maxAdViewImpl.javaClass, "adListener")
                    return ReflectionUtils.readField(maxAdViewImpl, adListenerField)
                }
            }
        } catch (e: Exception) {
            // Suppress exception and return null
        }
        return null
    }

    /**
     * Constructs a unique key for an ad response based on zone ID or ad format and type.
     *
     * This method prefers using the `zone_id` if present. If not, it falls back to combining
     * the `ad_size` and `ad_type` fields to build a unique identifier.
     *
     * @param jsonAd The [JSONObject] representing the ad response.
     * @return A string representing the unique zone key for the ad.
     */
    fun getZoneKey(jsonAd: JSONObject): String {
        // optString gives "" for a missing zone_id, so an absent key and an empty value both take
        // the fallback.
        val zoneKey = jsonAd.optString("zone_id")
        return if (TextUtils.isEmpty(zoneKey)) {
            // Locale.US keeps lowercasing independent of the device locale. Example: ad_size
            // "BANNER" and ad_type "Regular" give "banner_regular"; with both missing the key is
            // "_".
            val adSize: String = jsonAd.optString("ad_size", "").lowercase(Locale.US)
            val adType: String = jsonAd.optString("ad_type", "").lowercase(Locale.US)
            "${adSize}_${adType}"
        } else {
            zoneKey
        }
    }

    /**
     * Checks if the provided version, compared component by component, is at least 11.0.5.
     *
     * If the version is null or can't be parsed, it defaults to true.
     *
     * @param currentVersion The version string to check.
     * @return `true` if the version is supported or if version can't be parsed, `false` otherwise.
     */
    fun isVersionSupported(currentVersion: String?): Boolean {
        // A null version counts as supported.
        if (currentVersion != null) {
            try {
                // Components are compared numerically in order, so "11.0.5" passes, while
                // "11.0.4" fails. Missing components count as 0. Non-numeric text throws and
                // counts as supported.
                val res = currentVersion.split(".").map { it.toInt() }
                val min = listOf(11, 0, 5)
                for (i in 0 until maxOf(res.size, min.size)) {
                    val part = res.getOrElse(i) { 0 }
                    val minPart = min.getOrElse(i) { 0 }
                    if (part != minPart) {
                        if (part < minPart) {
                            return false
                        }
                        break
                    }
                }
            } catch (e: Exception) {
                SdkLogger.logException(e)
                return true
            }
        }
        return true
    }

    /**
     * Extracts the adapter class name used for the given [MaxAd].
     *
     * If the mediated adapter is unknown, it falls back to the credentials, then to AppLovin's SDK name.
     *
     * @param ad The [MaxAd] instance.
     * @return The adapter class name, or the ad's network name (AppLovin's SDK name if missing)
     * when no waterfall entry matches.
     */
    fun getAdapterClassName(ad: MaxAd): String {
        // Uses the same matching rule as getWaterfallCredentials.
        ad.waterfall?.networkResponses?.forEach { networkResponseInfo ->
            val credentials = networkResponseInfo.credentials
            val mediatedNetwork = networkResponseInfo.mediatedNetwork

            if (mediatedNetwork.name.equals(ad.networkName) || networkResponseInfo.adLoadState == MaxNetworkResponseInfo.AdLoadState.AD_LOADED) {
                // Try getting adapter class name from SDK provided data
                var adapterClass = mediatedNetwork.adapterClassName
                // A blank adapter class name falls back to the "adapter_class" credential, then to
                // the AppLovin SDK name.
                if (adapterClass.isBlank()) {
                    // Attempt to extract from credentials if available
                    adapterClass = credentials?.getString("adapter_class") ?: AdSdk.APPLOVIN.getName()
                }
                return adapterClass
            }
        }
        // No waterfall or no matching entry: use the ad's network name, or the AppLovin name when
        // that is null.
        return ad.networkName ?: AdSdk.APPLOVIN.getName()
    }
}
