/*
 * Sends a list of AbNormalAd records as one JSON POST request that is never retried. buildBody
 * turns the list into a Gson tree and drops placeholder fields on the way. It then wraps the list
 * with client, SDK and timeout fields. createRequest joins that body with the URL from buildUrl
 * and a JSON content-type header.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.ConfigurationHolder
import com.appharbr.sdk.engine.features.abnormalads.AbNormalAd
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

internal class AbNormalAdsRequest<T : Any>(val abnormalAds: List<AbNormalAd>) :
    BaseConfigLoader<T>(null) {

    override fun createRequest(): NetworkRequest<T> {

        // buildUrl and buildBody are called here, so settings and configuration are read when the
        // request is created, not when the class is built.
        return NetworkRequest<T>(HttpMethod.POST, buildUrl(), buildBody(), createListener())
            .apply {
                val headers = HashMap<String, String>().apply {
                    put("Content-type", "application/json")
                }

                updateHeaders(headers, false)
            }
    }


    override fun getResponseClass(): Class<T>? = adClass

    /**
     * A failed report is dropped instead of being sent again.
     */
    override fun isRetryable() = false

    /**
     * The serializer is registered for the raw List type, so it can apply to any List that this
     * Gson instance writes.
     */
    fun getSerializer(): JsonSerializer<List<AbNormalAd>?> {
        return JsonSerializer { src, typeOfSrc, context ->
            serializeAbNormalAds(src, typeOfSrc, context)
        }
    }

    fun buildBody(): JSONObject {
        val gson =
            GsonBuilder().registerTypeAdapter(List::class.java, getSerializer())
                .create()
        val listType = AbNormalAdsTypeToken().type
        val abnormalJsonArray =
            gson.toJsonTree(abnormalAds, listType)
        val body = JSONObject()
        SdkSettings.settings.run {
            body.put("key", getClientKey())
            body.put("client_ver", getClientVersion())
            body.put("ua", getUserAgent())
        }
        body.put("sdk_ver", "2.19.2")
        // org.json removes a key that is put with null, so u_ver is left out when the plugin class
        // is missing. i_time_limit is likewise left out when there is no configuration.
        body.put(
            "u_ver",
            if (AppUtils.classExists("appharbr.unity.mediations.plugin.BuildConfig")) "1.5.0" else null
        )
        body.put("platform", "android-sdk")
        body.put(
            "i_time_limit",
            ConfigurationHolder.getConfiguration()?.getInterstitialTimeout()
        )
        body.put("schema_ver", "1.0.3")
        // The Gson tree is written out as a string and parsed again, because the body is an
        // org.json object.
        body.put("abnormal_ads", JSONArray(abnormalJsonArray.toString()))
        return body
    }
    fun buildUrl(): String {
        SettingsHolder.run {
            // "https:" is put in front of apiUrl and the endpoint is added with no separator, so
            // apiUrl must start with "//" and end with "/".
            return "https:${getSettings().getString("apiUrl", "//gw.adsgateway.example/api/")}" + "${
                getSettings().getString(
                    "abnormalEndpoint",
                    "v2/sdkabn"
                )
            }"
        }
    }

    companion object {

        private fun serializeAbNormalAds(
            abnormalAds: List<AbNormalAd>?,
            typeOfSrc: Type?,
            context: JsonSerializationContext
        ): JsonElement {
            val jsonElement = context.serialize(abnormalAds)
            // The list must serialize to a JSON array of objects; asJsonArray and asJsonObject
            // throw on any other shape.
            val ja = jsonElement.asJsonArray
            ja.forEach {
                val jsonObject: JsonObject = it.asJsonObject
                val entrySet = jsonObject.entrySet()
                // This strips every field that EmptyValueFilter matches. For example,
                // {"a":-1,"b":[],"c":2} becomes {"c":2}.
                entrySet.removeAll(EmptyValueFilter)
            }
            return jsonElement
        }
    }
}
