/*
 * Pairs a content type with a supplier that is invoked later and may return null.
 */
package p.haeg.mediation

data class DataEnricherParams(
    val type: ContentType,
    val function: () -> Any?
)
