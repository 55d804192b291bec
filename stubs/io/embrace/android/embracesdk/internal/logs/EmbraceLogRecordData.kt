// Stand-in for the Embrace SDK's log record data class: the properties its JSON adapter reads and writes.
package io.embrace.android.embracesdk.internal.logs

data class EmbraceLogRecordData(
    val traceId: String,
    val spanId: String,
    val timeUnixNanos: Long,
    val severityNumber: Int,
    val severityText: String?,
    val body: EmbraceLogBody,
    val attributes: Map<String, Any?> = emptyMap()
)
