/*
 * Routes impressions to a fresh AbnormalAdHandler on each call, with network params for regular
 * impressions and with none for a force close by ID. The enabled flag and the impressionsByAd map
 * are companion state shared by all instances.
 */
package p.haeg.mediation

internal class ImpressionTracker : BaseTracker() {

    companion object {
        private var enabled = false

        @JvmField
        val impressionsByAd: MutableMap<Any, MutableMap<Any, Any>> = mutableMapOf()

        fun isEnabled(): Boolean {
            return enabled
        }

        fun setEnabled(isEnabled: Boolean) {
            enabled = isEnabled
        }
    }

    fun trackImpression(
        adNetworkParams: AdNetworkParams,
        impressionId: String
    ) {
        AbnormalAdHandler(adNetworkParams).handleAbnormalAd(impressionId)
    }

    fun trackImpressionById(impressionId: String) {
        AbnormalAdHandler(null).handleForceClose(impressionId)
    }
}
