// Stand-in for the Chartboost SDK's entry object.
package com.zalvemex.sdk

import android.content.Context
import android.util.Log

object Chartboost {
    @Volatile
    internal var context: Context? = null
        private set

    /**
     * Starts the SDK for the app; an app id and signature are required.
     */
    @JvmStatic
    fun startWithAppId(context: Context, appId: String, appSignature: String) {
        if (appId.isBlank() || appSignature.isBlank()) {
            Log.e("Chartboost", "start: app id and signature are required")
            return
        }
        this.context = context.applicationContext
        Log.i("Chartboost", "started for app $appId")
    }

    @JvmStatic
    fun isSdkStarted(): Boolean = context != null

    @JvmStatic
    fun getSDKVersion(): String = "9.7.0"
}
