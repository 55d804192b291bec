/*
 * Enriches GAM native ad payloads. enrich hands the payload's CONTENT to enrichWith with a step
 * that runs injectClickThrough and then rewriteClickUrls on the same JSON object, and both change
 * it in place. injectClickThrough narrows click_actions to one chosen action and writes that
 * action's URL into the video's VAST XML as a ClickThrough. rewriteClickUrls then replaces click
 * URLs that do not match AdapterManager's pattern. Errors are logged, and the object is returned
 * with whatever changes were already made.
 */
package p.haeg.mediation

import android.text.TextUtils
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class GamNativeDataEnricher(
    coroutineDispatcher: CoroutineDispatcher = Dispatchers.Default
) : BaseEnricher(coroutineDispatcher), ParamsEnricher {

    /**
     * Read once at construction, and the cast throws if the adapter config is not an
     * AdMobNativeConfig; nativeType picks the preferred click action type.
     */
    var config: AdMobNativeConfig =
        AdapterManager.getInstance().getAdapter(AdSdk.GAM, AdFormat.NATIVE) as AdMobNativeConfig

    override fun enrich(
        params: AdPayload, dataEnricherCallback: EnrichedParamsListener
    ) {

        enrichWith(
            params, dataEnricherCallback,
            ContentType.CONTENT to {
                injectClickThrough(params.content)
                // This runs second, so it sees only the single remaining action, while the VAST
                // ClickThrough keeps the URL from before any rewrite.
                rewriteClickUrls(params.content)
            }
        )
    }

    private fun injectClickThrough(jsonData: JSONObject?): JSONObject? {
        try {
            jsonData?.let {
                if (it.has("video")) {
                    if (it.has("tracking_urls_and_actions")) {
                        if (it.getJSONObject("tracking_urls_and_actions").has("click_actions")) {
                            var clickActionUrlString: String? = null
                            var jsonClickAction = JSONObject()
                            val jsonClickActions =
                                it.getJSONObject("tracking_urls_and_actions")
                                    .getJSONArray("click_actions")
                            // An empty click_actions array leaves the payload untouched.
                            if (jsonClickActions.length() < 1) {
                                return it
                            }
                            // Picks the first action with a url whose type (default 0) equals
                            // nativeType, otherwise the last action with a url; actions without a
                            // url are skipped. For example, with actions [{type 1, url A}, {type
                            // 2, url B}], nativeType 2 gives B, and nativeType 5 also gives B
                            // because it is the last one.
                            for (i in 0 until jsonClickActions.length()) {
                                val candidate = jsonClickActions.getJSONObject(i)
                                if (candidate.has("url")) {
                                    jsonClickAction = candidate
                                    val actionType = jsonClickAction.optInt("type", 0)
                                    if (actionType != config.nativeType) {
                                        clickActionUrlString = jsonClickAction.optString("url")
                                        continue
                                    }
                                    clickActionUrlString = jsonClickAction.optString("url")
                                    break
                                }
                            }

                            // If no action had a url, or the chosen url is empty, the method falls
                            // through and returns jsonData unchanged.
                            if (!TextUtils.isEmpty(clickActionUrlString)) {
                                // click_actions is replaced with a one-element array holding only
                                // the chosen action.
                                val jsonClickAction1 = JSONArray().put(jsonClickAction)
                                it.getJSONObject("tracking_urls_and_actions")
                                    .put("click_actions", jsonClickAction1)

                                val video = it.getJSONObject("video")
                                if (video.has("vast_xml")) {
                                    val vast = video.getString("vast_xml")
                                    // An existing ClickThrough leaves the VAST unchanged, although
                                    // click_actions has already been narrowed.
                                    if (vast.contains("<ClickThrough")) return it

                                    val sb = StringBuilder()

                                    if (vast.contains("<VideoClicks>")) {

                                        // The split is at the first closing tag only; if the
                                        // opening tag exists without a closing one, size is 1 and
                                        // the VAST is left as it was.
                                        val split = vast.split("</VideoClicks>", limit = 2)

                                        if (split.size < 2) return it

                                        sb.append(split[0])

                                        // Wrapping the URL in CDATA lets characters such as &
                                        // appear without XML escaping.
                                        sb.append("<ClickThrough>" +
                                                "<![CDATA[$clickActionUrlString]]></ClickThrough>")

                                        sb.append("</VideoClicks>")
                                            .append(split[1])

                                    } else {

                                        // With no VideoClicks block, a new block goes just before
                                        // the first </Linear>, so "<Linear>…</Linear>" becomes
                                        // "<Linear>…<VideoClicks><ClickThrough><![CDATA[url]]></ClickThrough></VideoClicks></Linear>";
                                        // without </Linear>, nothing changes.
                                        val split = vast.split("</Linear>", limit = 2)

                                        if (split.size < 2) return it

                                        sb.append(split[0])

                                        sb.append(
                                            "<VideoClicks>" +
                                                    "<ClickThrough>" +
                                                    "<![CDATA[$clickActionUrlString]]></ClickThrough>" +
                                                    "</VideoClicks>" +
                                                    "</Linear>" +
                                                    split[1]
                                        )
                                    }

                                    // Without vast_xml, the video is left alone, but the narrowed
                                    // click_actions remains.
                                    it.getJSONObject("video")
                                        .put("vast_xml", sb.toString())

                                }

                                return it
                            }
                        }
                    }
                }
            }
        } catch (e: JSONException) {
            SdkLogger.logException(e)
        }
        return jsonData
    }

    private fun rewriteClickUrls(content: JSONObject?): JSONObject? {
        try {
            // A null pattern skips all rewriting through return@let; an invalid pattern throws in
            // toRegex and is caught below.
            content?.let<JSONObject, Unit> { contentObj ->
                val pattern = AdapterManager.getInstance().splPattern?.toRegex() ?: return@let

                contentObj.optJSONObject("tracking_urls_and_actions")
                    ?.optJSONArray("click_actions")?.let { actions ->
                        for (i in 0 until actions.length()) {
                            val action = actions.getJSONObject(i)
                            val url = action.optString("url")
                            // Regex.matches needs the whole string to match; optString gives ""
                            // for a missing url, so that action is rewritten unless "" matches,
                            // and a missing app_package_id is likewise passed as "".
                            if (!pattern.matches(url)) {
                                action.put("url", buildPlayStoreUrl(action.optString("app_package_id")))
                            }
                        }
                    }
            }
        } catch (e: Exception) {
            // Any exception stops the loop midway, keeping the actions already rewritten.
            SdkLogger.logException(e)
        }
        return content
    }
}
