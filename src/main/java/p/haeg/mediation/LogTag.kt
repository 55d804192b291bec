package p.haeg.mediation

/**
 * Prefixes that mark the kind of a self-test log line.
 */
enum class LogTag(private val text: String) {
    ERROR("ERROR: ");

    fun label(): String = text
}
