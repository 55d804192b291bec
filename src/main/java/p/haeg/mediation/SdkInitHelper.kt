package p.haeg.mediation

/**
 * Work done before the first configuration round: settings and adapter support are read from
 * whatever configuration is in memory, so both exist before any result arrives.
 */
object SdkInitHelper {

    fun runSdkInit() {
        AppConfig.loadSettings()
        AdapterManager.getInstance()
    }
}
