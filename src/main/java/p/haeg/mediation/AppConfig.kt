package p.haeg.mediation

import android.content.Context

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

    fun getSessionDurationSeconds(): Long = (System.currentTimeMillis() - sessionStart) / 1000

    /**
     * Takes the settings of the block list now in memory.
     */
    fun loadSettings() {
        SettingsHolder.load(SdkHolder.blockListHolder.getJsonObject("sdk_settings"))
    }
}
