/*
 * Contract for a type that exposes a mutable list of event bus entries and fills that list on
 * demand.
 */
package p.haeg.mediation

interface EventsDataProvider {

    val eventsData: MutableList<EventBusParams<*>>

    fun fillEventsData()
}
