package p.haeg.mediation

data class DynamicPollerStats(
    val polling_durations: MutableList<Long> = mutableListOf()
) {

    fun addDuration(duration: Long) {
        polling_durations.add(duration)
        // Keep only the most recent durations
        if (polling_durations.size > AdapterManager.getInstance().maxStats) {
            polling_durations.removeFirst()
        }
    }

    fun averageDuration(defaultDuration: Long) : Long {
        if (polling_durations.isNotEmpty()) {
            // Returns the average of the kept durations; defaultDuration is used only when
            // none exist.
            return polling_durations.average().toLong()
        }
        return defaultDuration
    }
}
