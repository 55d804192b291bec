package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

/**
 * Base of the per-ad player muters. The player settings and the mediation details are read from
 * the SDK configuration of the ad's network and format each time they are asked for.
 */
abstract class AudioPlayerBase(private val params: PlayerParams) : ResourceReleasable {

    /**
     * The network's player settings for the ad's response type and owner; defaults (no audio-track
     * search) when the network's config has none.
     */
    fun playerConfig(): RefPlayerConfigBase {
        val parser = AdapterManager.getInstance().getAdapter(params.adSdk, params.adFormat) as? PlayerConfigParser
        val config: RefPlayerConfigBase? = parser?.getPlayerConfigFor(params.adDataType, params.playerConfigOwner)
        return config ?: RefPlayerConfigBase()
    }

    fun adDetails(): MediationFormatConfig =
        AdapterManager.getInstance().getFormatAdapter(params.adSdk, params.adFormat)

    fun logException(e: Exception) = SdkLogger.logException(e)

    fun classExists(className: String) = AppUtils.classExists(className)
}
