/*
 * Contract for objects that free the resources they hold when releaseResources() is called.
 */
package p.haeg.mediation

interface ResourceReleasable {
    fun releaseResources()
}
