/*
 * Extends the interstitial ExoPlayer config with two web-view sections read from its JSON.
 * loadConfig runs the parent load first, then uses Gson to parse "wv_dpc" into dynamic-poller
 * details and "wv_obj" into generic details. If configJson or either key is missing, a
 * default-constructed object is stored instead. So once loadConfig has run, both lateinit
 * properties are set, and reading them before that throws.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefDynamicPollerConfigAdNetworksDetails
import com.appharbr.sdk.configuration.model.adnetworks.RefGenericConfigAdNetworksDetails
import org.json.JSONObject

class InterstitialWebViewConfig(obj: JSONObject) : ExoPlayerConfig(obj, "interstitial") {
    lateinit var webViewDynamicPoller: RefDynamicPollerConfigAdNetworksDetails
        private set
    lateinit var webView: RefGenericConfigAdNetworksDetails
        private set

    override fun loadConfig() {
        super.loadConfig()
        loadWebViewDynamicPoller()
        loadWebView()
    }

    fun loadWebView() {
        webView = configJson
            ?.optJSONObject("wv_obj")
            ?.let { gson.fromJson(it.toString(), RefGenericConfigAdNetworksDetails::class.java) }
            ?: RefGenericConfigAdNetworksDetails()
    }

    fun loadWebViewDynamicPoller() {
        webViewDynamicPoller = configJson
            ?.optJSONObject("wv_dpc")
            ?.let {
                gson.fromJson(
                    it.toString(),
                    RefDynamicPollerConfigAdNetworksDetails::class.java
                )
            }
            ?: RefDynamicPollerConfigAdNetworksDetails()
    }
}
