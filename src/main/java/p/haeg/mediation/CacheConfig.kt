/*
 * Groups a cache file name, its config loader and two preference keys.
 */
package p.haeg.mediation

class CacheConfig(
    val fileNameToCache: String,
    val configEndPoint: BaseConfigLoader<Any>,
    val lastCachingTimePrefKey: String,
    val existencePrefKey: String,
)
