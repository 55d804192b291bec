// Stand-in for the Chartboost SDK's ad events and errors (cache, show, click, reward).
package com.zalvemex.sdk.events

import com.zalvemex.sdk.ads.Ad

class CacheEvent(val adID: String?, val ad: Ad)

class ShowEvent(val adID: String?, val ad: Ad)

class ClickEvent(val adID: String?, val ad: Ad)

class RewardEvent(val adID: String?, val ad: Ad, val reward: Int)

class CacheError(val code: Code) {
    enum class Code {
        SESSION_NOT_STARTED,
        NO_AD_FOUND,
        INVALID_RESPONSE
    }

    override fun toString() = "CacheError($code)"
}

class ShowError(val code: Code) {
    enum class Code {
        SESSION_NOT_STARTED,
        NO_CACHED_AD
    }

    override fun toString() = "ShowError($code)"
}
