// Stand-in for the Embrace SDK's log body data class: the one property its JSON adapter reads and writes.
package io.embrace.android.embracesdk.internal.logs

data class EmbraceLogBody(val message: String? = null)
