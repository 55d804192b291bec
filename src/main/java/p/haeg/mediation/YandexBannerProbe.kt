package p.haeg.mediation

import android.webkit.WebView
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * Looks into a Yandex banner once it is handed over: a creative WebView at the config's WebView
 * depth makes the banner ready for the WebView (MRAID) verifier; otherwise the creative JSON found
 * at the config's object depth is the data the JSON verifier checks. The banner is held weakly.
 */
internal class YandexBannerProbe(private val bannerConfig: BannerJsonAd?) : BaseMetaDataExtractor<Any>() {

    private var adRef: WeakReference<Any>? = null
    private var webViewFound = false
    private var data: JSONObject? = null

    override fun setAdRef(adRef: WeakReference<Any>) {
        this.adRef = adRef
        val ad = adRef.get() ?: return
        val config = bannerConfig ?: return
        webViewFound = DeepSearch.findCached(AdObjectType.YANDEX_BANNER_WV, WebView::class.java, ad, config.details.md) != null
        if (!webViewFound) {
            data = DeepSearch.findFirst(JSONObject::class.java, ad, config.configDetails.md)
        }
    }

    /**
     * True when the banner shows its creative in a WebView.
     */
    fun isReady(): Boolean = webViewFound

    override fun getData(): JSONObject? = data

    override fun getAdType(): AdType = when {
        webViewFound -> AdType.MRAID
        data != null -> AdType.NORMAL
        else -> AdType.UNKNOWN
    }

    override fun getAdConfig(): AdFormatClass? = if (data != null) AdFormatClass.NATIVE_BANNER_AD else null

    /**
     * The config names no creative id path for Yandex banners.
     */
    override fun getPlacementId(): String = ""

    override fun clear() {
        adRef = null
    }

    override fun release() {
        adRef = null
        data = null
        webViewFound = false
    }
}
