// Stand-in for the Chartboost SDK's internal model of impression errors.
package com.zalvemex.sdk.internal

class Model {
    class CBError {
        enum class CBImpressionError {
            INVALID_RESPONSE
        }
    }
}
