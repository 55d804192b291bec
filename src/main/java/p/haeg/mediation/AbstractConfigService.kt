/*
 * Fetches a remote config through EndPointExecutor when one is due, then decodes, validates,
 * caches and applies it, and falls back to a locally stored copy when the fetch fails. fetch runs
 * shouldFetch first; a SUCCESS result with a body goes through processRawData (decode, validate,
 * save to LocalStorage, onConfigCached), then storeConfig, onConfigApplied and notifyIfReady.
 * Failures go to onFallback, which loads the cached copy through storeConfig(null) if the
 * existence flag is set and otherwise moves configState to FAILURE_AND_STOP. The callback passed
 * to fetch is held until notifyIfReady or clearCallback drops it.
 */
package p.haeg.mediation

import com.appharbr.sdk.engine.AppHarbr
import java.io.UnsupportedEncodingException
import kotlinx.coroutines.Dispatchers
import org.json.JSONException

abstract class AbstractConfigService(
    protected val configParams: CacheConfig,
) : ConfigFetcher {

    /**
     * Returned by fetch; it starts as SUCCESS, and within this class only onFailureStop changes
     * it.
     */
    private var configState: ResultCode = ResultCode.SUCCESS
    private var callback: ConfigCallback? = null

    override suspend fun fetch(callback: ConfigCallback): ResultCode {
        // When no fetch is due but nothing valid is in memory, the cached copy is loaded instead.
        if (shouldFetch()) {
            this.callback = callback
            try {
                EndPointExecutor.execute(configParams.configEndPoint) { status, raw, data ->
                    onFetchResult(status, raw, data)
                }
            } catch (from: Exception) {
                // An exception while starting the request is handled like a failed fetch.
                SdkLogger.logException(from)
                onFallback()
            }
        } else if (!hasValidConfig()) {
            applyNullConfig()
        }
        return configState
    }

    protected fun applyRawConfig(rawData: String) {
        storeConfig(processRawData(rawData))
        onConfigApplied()
        notifyIfReady()
    }

    protected abstract fun isCacheFresh(): Boolean

    protected abstract fun storeConfig(decodedStreamInMemoryData: String?)

    protected abstract fun decodeRawData(rawData: String): String

    protected abstract fun isValidJson(decodedData: String): Boolean

    protected abstract fun hasValidConfig(): Boolean

    protected abstract fun onConfigApplied()

    protected abstract fun onConfigCached()

    private fun onFetchResult(status: RetryResult, raw: String?, data: Any?) {
        when (status) {
            RetryResult.SUCCESS -> {
                // A SUCCESS with no body is handled like a failure.
                if (raw != null) {
                    applyRawConfig(raw)
                    return
                }
                onFallback()
            }
            RetryResult.FAILURE -> onFallback()
            RetryResult.FAILURE_AND_STOP -> onFailureStop()
        }
    }

    protected open fun onFailureStop() {
        configState = ResultCode.FAILURE_AND_STOP
    }

    private fun onFallback() {
        if (hasStoredFlag()) {
            applyNullConfig()
        } else {
            onFailureStop()
        }
    }

    private fun applyNullConfig() {
        try {
            // A null argument asks the subclass to read its cached copy; any exception there ends
            // in FAILURE_AND_STOP.
            storeConfig(null)
        } catch (e: Exception) {
            onFailureStop()
        }
    }

    private fun processRawData(rawData: String): String? {
        // An empty body gives null, so storeConfig falls back to the cached copy.
        if (rawData.isEmpty()) return null
        return try {
            // The decoded text is returned even when it is empty or fails validation; only the
            // caching step is skipped.
            decodeRawData(rawData).also { decoded ->
                if (decoded.isNotEmpty() && isValidJson(decoded)) {
                    LocalStorage.getInstance().saveFile(
                        configParams.fileNameToCache,
                        decoded,
                        configParams.existencePrefKey,
                        configParams.lastCachingTimePrefKey
                    )
                    onConfigCached()
                }
            }
        } catch (e: JSONException) {
            SdkLogger.logException(e)
            null
        } catch (e: UnsupportedEncodingException) {
            // Removing both keys makes hasStoredFlag report no cache afterwards.
            LocalStorage.getInstance().remove(configParams.existencePrefKey)
            LocalStorage.getInstance().remove(configParams.lastCachingTimePrefKey)
            SdkLogger.logException(e)
            null
        }
    }

    private fun hasStoredFlag(): Boolean =
        LocalStorage.getInstance().getBoolean(configParams.existencePrefKey, false)

    override fun clearCallback() {
        this.callback = null
    }

    private fun shouldFetch(): Boolean {
        val processRunning = AppUtils.isProcessRunning(
            AppHarbr.getContext(),
            AppConfig.processName
        )
        // Also sets SdkManager.sdkReady, which is true only while the process named by
        // AppConfig.processName runs. A fetch is due when there is no stored copy,
        // AppConfig.forced is set, or the cache is stale.
        if (processRunning) {
            SdkManager.sdkReady.set(true)
            return (!hasStoredFlag() ||
                    AppConfig.forced ||
                    !isCacheFresh())
        }
        SdkManager.sdkReady.set(false)
        return false
    }

    private fun notifyIfReady() {
        // With the endpoint disabled this returns before clearCallback, so the callback stays
        // held.
        if (!configParams.configEndPoint.isEnabled()) return
        // The callback only gets success once all three configs are stored
        val sdkConfigExists = readFlag("ge_sdk_c_exist")
        val blacklistExists = readFlag("ge_bl_exist")
        val sdkWConfigExists = readFlag("ge_sdk_w_exist")
        if (sdkConfigExists && blacklistExists && sdkWConfigExists) {
            callback?.let { cb ->
                ServiceRunner.notifyResult(Dispatchers.Main, cb, ResultCode.SUCCESS, this)
            }
        }
        // The callback is dropped even when not all three flags are set yet, so it gets no later
        // notification.
        clearCallback()
    }

    private fun readFlag(storeKey: String): Boolean =
        LocalStorage.getInstance().getBoolean(storeKey, false)

}
