package p.haeg.mediation

import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Base of the payload enrichers: works out each content group's new value on the dispatcher,
 * writes the values into the payload and then hands the payload to the callback.
 */
abstract class BaseEnricher(private val coroutineDispatcher: CoroutineDispatcher) {

    private val scope = CoroutineScope(SupervisorJob() + coroutineDispatcher)

    fun enrichWith(
        params: AdPayload,
        callback: EnrichedParamsListener,
        vararg contentGroups: Pair<ContentType, () -> Any?>
    ) {
        val groups = contentGroups.map { DataEnricherParams(it.first, it.second) }
        scope.launch {
            val enrichedData = ConcurrentHashMap<ContentType, Any>()
            for (group in groups) {
                try {
                    group.function()?.let { enrichedData[group.type] = it }
                } catch (e: Exception) {
                    SdkLogger.logException(e)
                }
            }
            DataEnrichment.applyEnrichedData(params, groups.map { it.type }, enrichedData)
            callback.onEnrichedParams(params)
        }
    }
}
