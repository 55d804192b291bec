/*
 * Finds a cache-id window in raw ad data by searching for three marker keys in turn, then applies
 * configured regexes to that window.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.RefStringConfigAdNetworksDetails

object CacheIdExtractor {
    internal const val HB_CACHE_ID = "hb_cache_id"
    internal const val UC_TAG_UUID = "?uuid\\"
    internal const val UC_TAG_UUID2 = "ucTagData.uuid"
    private const val CACHE_ID_LENGTH = 100

    fun findCacheId(rawData: String) =
        (extractSubstring(HB_CACHE_ID, rawData)
            ?: extractSubstring(UC_TAG_UUID, rawData)
            ?: extractSubstring(UC_TAG_UUID2, rawData))

    /**
     * Returns up to 100 characters starting at the key itself, key included; e.g. a key at index
     * 10 of 50-character data gives the 40 characters from index 10 to the end. Data without the
     * key gives null.
     */
    fun extractSubstring(key: String, data: String): String? {
        val startIndex = data.indexOf(key)
        if (startIndex >= 0) {
            val endIndex = minOf(startIndex + CACHE_ID_LENGTH, data.length)
            return data.substring(startIndex, endIndex)
        }
        return null
    }

    fun extractRegexMatch(
        configList: List<RefStringConfigAdNetworksDetails>?,
        data: String
    ): String? {
        // Configs are tried in order and the first regex with a match in the window wins; a null
        // list, no window or no match gives null.
        return configList?.firstNotNullOfOrNull {
            findCacheId(data)?.let { cacheId ->
                Regex(it.reg).findAll(cacheId).toList().firstOrNull()?.value
            }
        }
    }
}
