/*
 * Pairs an event with a nullable callback. Equality and hashing use both fields, so two params
 * match only when they hold the same event and equal callbacks.
 */
package p.haeg.mediation

class EventBusParams<T>(
    val event: AdEvent,
    var callback: ((T) -> Unit)?,
) {

    /**
     * Changes hashCode, so an instance kept in a hash-based collection should be removed before
     * this is called.
     */
    fun clearCallback() {
        callback = null
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is EventBusParams<*>) return false

        if (event != other.event) return false
        if (callback != other.callback) return false

        return true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + (callback?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "EventBusParams(event=$event, callback=$callback)"
    }


}
