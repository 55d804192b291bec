/*
 * A contract for types that expose Prebid config details and return a player config for a given
 * response type and owner.
 */
package p.haeg.mediation

import com.appharbr.sdk.configuration.model.adnetworks.player.PlayerConfigOwner
import com.appharbr.sdk.configuration.model.adnetworks.player.RefPlayerConfigBase

interface PlayerConfigProvider {
    val dataProvider: PrebidConfigDetails
    fun getPlayerConfig(adDataType: ResponseType, playerConfigOwner: PlayerConfigOwner) :  RefPlayerConfigBase
}
