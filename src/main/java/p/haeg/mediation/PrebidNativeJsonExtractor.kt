/*
 * Turns native ads into a JSONObject. The one-argument form builds JSON from the fields of a
 * PrebidNativeAd and returns null for any other type. The two-argument form ignores the ad and
 * returns the holder's data only when that data is already a JSONObject.
 */
package p.haeg.mediation

import org.json.JSONObject
import org.prebid.mobile.PrebidNativeAd

class PrebidNativeJsonExtractor : JsonAdParser {
    override fun toJson(nativeAd: Any): JSONObject? {
        if (nativeAd is PrebidNativeAd) {
            return prebidToJson(nativeAd)
        }
        return null
    }

    override fun toJson(nativeAd: Any, adObject: AdHolder<*>?): JSONObject? {
        return  adObject?.data as? JSONObject
    }


    private fun prebidToJson(nativeAd: PrebidNativeAd): JSONObject? {
        return try {
            val json = JSONObject()
            json.put("icon", nativeAd.iconUrl)
            json.put("title", nativeAd.title)
            json.put("body", nativeAd.sponsoredBy)
            json.put("callToActionText", nativeAd.callToAction)
            json.put("description", nativeAd.description)
            json.put("imageUrl", nativeAd.imageUrl)
            // Image URLs use their list index as the key, so two images add keys "0" and "1" next
            // to the named fields.
            nativeAd.images.forEachIndexed { index, nativeImage ->
                json.put(index.toString(), nativeImage.url)
            }

            json
        } catch (e: Exception) {
            // Any failure while building is logged and gives null rather than partial JSON.
            SdkLogger.logException(e)
            null
        }
    }
}
