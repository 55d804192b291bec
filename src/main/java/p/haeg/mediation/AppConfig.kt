package p.haeg.mediation

import android.content.Context
import com.appharbr.sdk.engine.AppHarbr

/**
 * Process information: the process the SDK fetches and reports in, and whether a fetch is forced
 * while the cache is still fresh.
 */
object AppConfig {

    @Volatile
    var processName: String = ""

    @Volatile
    var forced: Boolean = false

    @Volatile
    private var sessionStart = System.currentTimeMillis()

    fun init(context: Context) {
        processName = context.applicationInfo?.processName ?: context.packageName
        sessionStart = System.currentTimeMillis()
    }

    /**
     * The user agent of the device's WebView, which names its Chrome version; empty when no
     * WebView is available.
     */
    fun getWebViewVersion(): String = try {
        android.webkit.WebSettings.getDefaultUserAgent(AppHarbr.getContext())
    } catch (e: Exception) {
        ""
    }

    fun getSessionDurationSeconds(): Long = (System.currentTimeMillis() - sessionStart) / 1000

    /**
     * Takes the settings of the block list now in memory.
     */
    fun loadSettings() {
        SettingsHolder.load(SdkHolder.blockListHolder.getJsonObject("sdk_settings"))
    }
}
