/*
 * Base for loaders that fetch a configuration: it defaults the payload to AdPayload(false), keeps
 * a result callback and turns network outcomes into RetryResult calls on it. createListener sends
 * each failure or success, read through defaultCallback, to whichever callback is current when the
 * outcome arrives. logConfigFailure reports a failed fetch, together with the stored-state
 * context, on the first attempt only.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AppHarbr

abstract class BaseConfigLoader<T>(params: AdPayload? = null, clazz: Class<T>? = null,
                                            callback: ResultCallback<T>? = null) : AdLoader<T>(
    params ?: AdPayload(false),
    clazz,
    callback
) {

    // Falls back to a no-op callback when none was given
    var loadedCallback: ResultCallback<T>? = this.callback ?: ResultCallback { _, _, _ -> }
        private set

    /**
     * Returns the inherited callback rather than loadedCallback, so the no-op fallback does not
     * apply here, and a null callback means listener results are dropped.
     */
    val defaultCallback: ResultCallback<T>?
        get() = callback

    // A configuration is fetched as soon as start-up asks, before the SDK is initialised.
    override fun isReady(): Boolean = true

    // Whether a stored configuration of this endpoint may report the extra start-up success.
    open fun isEnabled(): Boolean = false

    fun logConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        responseCode: Int,
        responseMessage: String?
    ) {
        // Reports only while attemptCount is 1 or less, so retries do not repeat the report. The
        // raw string keeps its indentation because no trimming is applied.
        if (attemptCount > 1) return
        ImpressionReporter.reportWithInfo(
            ErrorType.CONFIG_FAILED,
            """
                $failureConfigName Failed, Already Have $failureConfigName? ${LocalStorage.getInstance().getBoolean(configKeyExists, false)}
                Is Init Done? ${AppHarbr.isInitialized()}
                BL Timestamp: ${SdkHolder.blockListHolder.getStringValue("bdTs")}
                SDK Timestamp: ${SdkHolder.sdkConfigHolder.getStringValue("config_ts")}
                with Code: $responseCode,
                message: $responseMessage
                """, adOwner
        )
    }

    companion object {
        @JvmStatic
        fun <T> getCallbackOf(loader: BaseConfigLoader<T>): ResultCallback<T>? {
            return loader.defaultCallback
        }
    }

    fun updateCallback(callback: ResultCallback<T>?) {
        this.loadedCallback = callback
        this.callback = callback
    }

    fun createListener(): AdListenerCallback<T> {
        return object : AdListenerCallback<T> {
            override fun onFailure(url: String?, code: Int, message: String?) {
                getCallbackOf(this@BaseConfigLoader)?.onResult(RetryResult.FAILURE_AND_STOP, null, null)
            }

            override fun onSuccess(rawResponse: String?, url: String?, response: T?) {
                getCallbackOf(this@BaseConfigLoader)?.onResult(RetryResult.SUCCESS, rawResponse, response)
            }
        }
    }

}
