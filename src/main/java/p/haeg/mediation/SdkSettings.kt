package p.haeg.mediation

import android.content.Context
import java.util.UUID

/**
 * The client's identity as sent with requests: the app's key, user agent, site (package), app
 * version and the id of this session.
 */
class SdkSettings {

    @Volatile
    private var clientKey: String = ""

    @Volatile
    private var site: String = ""

    @Volatile
    private var clientVersion: String = ""

    @Volatile
    private var pimp: String = UUID.randomUUID().toString()

    fun init(context: Context, key: String?) {
        clientKey = key.orEmpty()
        site = context.packageName
        clientVersion = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        } catch (e: Exception) {
            ""
        }
    }

    fun getClientKey(): String = clientKey

    /**
     * Whether the search paths stored by an earlier run are dropped at start-up instead of loaded;
     * they are kept.
     */
    fun getCacheLimit(): Boolean = false

    fun getUserAgent(): String = System.getProperty("http.agent").orEmpty()

    fun getSite(): String = site

    fun getClientVersion(): String = clientVersion

    /** No wrapper plugin sets a version in this build. */
    fun getPluginVersion(): String? = null

    fun getPimp(): String = pimp

    companion object {
        @JvmField
        val settings = SdkSettings()
    }
}
