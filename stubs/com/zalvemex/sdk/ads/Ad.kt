// Stand-in for the Chartboost SDK's ad interface.
package com.zalvemex.sdk.ads

interface Ad {
    val location: String

    fun cache()

    fun cache(bidResponse: String?)

    fun clearCache()

    fun isCached(): Boolean

    fun show()
}
