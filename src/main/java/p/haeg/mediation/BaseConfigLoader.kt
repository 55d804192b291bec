package p.haeg.mediation

internal abstract class BaseConfigLoader<T>(params: AdPayload? = null, clazz: Class<T>? = null,
                                            callback: ResultCallback<T>? = null) : AdLoader<T>(
    adPayload = params ?: AdPayload(false),
    clazz = clazz,
    callback = callback
) {

    // Falls back to a no-op callback when none was given
    var loadedCallback: ResultCallback<T>? = this.callback ?: ResultCallback { _, _, _ -> }
        private set

    val defaultCallback: ResultCallback<T>?
        get() = callback

    fun logConfigFailure(
        failureConfigName: String,
        configKeyExists: String,
        responseCode: Int,
        responseMessage: String?
    ) {
        // The report is sent only while attemptCount is at most 1, so retries don't repeat it.
        if (attemptCount > 1) return
        ImpressionReporter.reportWithId(
            errorType = ErrorType.CONFIG_FAILED,
            message = """
                $failureConfigName Failed, Already Have $failureConfigName? ${LocalStorage.getInstance().getBoolean(configKeyExists, false)}
                Is Init Done? ${SdkInitState.isInitDone()}
                BL Timestamp: ${SdkHolder.blockListHolder.getString("bdTs")}
                SDK Timestamp: ${SdkHolder.sdkConfigHolder.getString("config_ts")}
                with Code: $responseCode,
                message: $responseMessage
                """, adOwner = adOwner
        )
    }

    companion object {
        @JvmStatic
        fun <T> getCallbackOf(loader: BaseConfigLoader<T>): ResultCallback<T>? {
            return loader.defaultCallback
        }
    }

    /**
     * Both fields change together. Passing null also clears loadedCallback and drops the no-op
     * fallback.
     */
    fun updateCallback(callback: ResultCallback<T>?) {
        this.loadedCallback = callback
        this.callback = callback
    }

    /**
     * Results go to the callback that is current when the response arrives, not the one set when
     * the listener was built. A failure always maps to FAILURE_AND_STOP with no payload.
     */
    fun createListener(): ListenerHelper.ResponseListener<T> {
        return object : ListenerHelper.ResponseListener<T> {
            override fun onFailure(url: String?, code: Int, message: String?) {
                getCallbackOf(this@BaseConfigLoader)?.onResult(ResultStatus.FAILURE_AND_STOP, null, null)
            }

            override fun onSuccess(rawResponse: String, url: String, response: T) {
                getCallbackOf(this@BaseConfigLoader)?.onResult(ResultStatus.SUCCESS, rawResponse, response)
            }
        }
    }

}
