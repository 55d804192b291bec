/*
 * Bundles the settings for player extraction: the SDK, format and reflection id, and the scope to
 * run in. The defaults extract on Dispatchers.Default, call back on Dispatchers.Main, use ad-owned
 * player config and use no poller.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.engine.AdSdk
import com.appharbr.sdk.engine.adformat.AdFormat
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

data class PlayerParams(
    val adSdk: AdSdk,
    val adFormat: AdFormat,
    val adDataType: ResponseType = ResponseType.UNKNOWN,
    val coroutineScope: CoroutineScope,
    val reflectionId: AdObjectType,
    val playerExtractorDispatcher: CoroutineDispatcher = Dispatchers.Default,
    val callbackDispatcher: CoroutineDispatcher = Dispatchers.Main,
    val sharedPrefKeyForStats: String? = null,
    val playerConfigOwner: PlayerConfigOwner = PlayerConfigOwner.AD,
    val dynamicPollerParams: PollerConfig? = null
)
