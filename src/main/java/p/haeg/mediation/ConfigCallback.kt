package p.haeg.mediation

/**
 * Receives the outcome of each round of configuration downloads.
 */
fun interface ConfigCallback {
    fun onResult(result: ResultCode?)
}
