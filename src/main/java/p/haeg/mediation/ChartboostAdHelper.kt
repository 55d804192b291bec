package p.haeg.mediation

import com.zalvemex.sdk.ads.Ad

/**
 * Finds the Chartboost ad inside what a mediator loaded.
 */
internal object ChartboostAdHelper {

    /**
     * The loaded object itself when it is a Chartboost ad, else the first one found within md
     * levels of it. Null without the Chartboost SDK.
     */
    fun createAd(loadedAd: Any?, md: Int?): Any? {
        if (!AppUtils.classExists("com.zalvemex.sdk.ads.Ad")) return null
        if (loadedAd is Ad) return loadedAd
        return DeepSearch.findFirst(Ad::class.java, loadedAd, md ?: 0)
    }
}
