package p.haeg.mediation

import org.json.JSONObject

/**
 * The SDK's remote settings: the block list's "sdk_settings" section as of the last
 * AppConfig.loadSettings, read through a JsonConfigReader.
 */
object SettingsHolder {

    @Volatile
    private var settingsJson = JSONObject()

    private val settings = JsonConfigReader(object : BlacklistSource {
        override fun getConfigJson(): JSONObject = settingsJson
    })

    fun getSettings(): JsonConfigReader = settings

    fun load(json: JSONObject) {
        settingsJson = json
    }
}
