/*
 * Predicate on JSON object entries. AbNormalAdsRequest uses it with removeAll to drop placeholder
 * values before sending.
 */
package p.haeg.mediation

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive

// Matches entries holding a -1 placeholder number or an empty array.
val EmptyValueFilter: (Map.Entry<String, JsonElement>) -> Boolean = { entry ->
    when {
        // Only Int and Long values of -1 match; a Double -1.0 does not.
        entry.value is JsonPrimitive && (entry.value as JsonPrimitive).isNumber -> when (val number = entry.value.asNumber) {
            is Int -> number == -1
            is Long -> number == -1L
            else -> false
        }

        // Empty arrays match. Empty objects and empty strings fall to false and are kept.
        entry.value is JsonArray -> (entry.value as JsonArray).size() == 0
        else -> false
    }
}
