package p.haeg.mediation

/**
 * One of the configuration services the ServiceRunner downloads in every round.
 */
interface ConfigFetcher {

    /**
     * Downloads the configuration, or loads the cached copy, and returns the service's state.
     */
    suspend fun fetch(callback: ConfigCallback): ResultCode

    fun clearCallback()

    fun isEnabled(): Boolean = true

    fun disable() {}

    /**
     * Milliseconds until the service wants the next round; zero or less means no wish.
     */
    fun getExpiryTime(): Long

    fun markStarted() {}

    fun isReady(): Boolean = true

    fun markNotReady() {}
}
