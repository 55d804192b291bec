/*
 * Converts EmbraceLogRecordData to and from a JSON object with snake_case keys. fromJson matches
 * each key against an options table whose positions line up with its when branches, reads values
 * through Moshi adapters built once in the constructor, and then checks that every required
 * property arrived. Whether "attributes" was present decides between calling the Kotlin
 * constructor directly and reflectively calling the synthetic defaults constructor, which is
 * looked up once and cached. toJson writes all seven keys in a fixed order.
 */
package io.embrace.android.embracesdk.internal.logs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull
import java.lang.reflect.Constructor

/**
 * [JsonAdapter] for [EmbraceLogRecordData].
 */
public class EmbraceLogRecordDataJsonAdapter(moshi: Moshi) : JsonAdapter<EmbraceLogRecordData>() {
    /**
     * The index of each name is the number selectName returns, so reordering this list means
     * renumbering the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "trace_id",
        "span_id",
        "time_unix_nano",
        "severity_number",
        "severity_text",
        "body",
        "attributes"
    )

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(),
        "traceId"
    )

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(
        Long::class.java,
        emptySet(),
        "timeUnixNanos"
    )

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(
        Int::class.java,
        emptySet(),
        "severityNumber"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "severityText"
    )

    private val embraceLogBodyAdapter: JsonAdapter<EmbraceLogBody> = moshi.adapter(
        EmbraceLogBody::class.java,
        emptySet(),
        "body"
    )

    /**
     * The type is built at runtime because a class literal cannot carry the Map's generic
     * arguments.
     */
    private val mapOfStringAnyAdapter: JsonAdapter<Map<String, @JvmSuppressWildcards Any?>> =
        moshi.adapter(
            Types.newParameterizedType(
                MutableMap::class.java,
                String::class.java,
                Any::class.java
            ),
            emptySet(),
            "attributes"
        )

    @Volatile
    private var constructorRef: Constructor<EmbraceLogRecordData>? = null

    override fun toString(): String = "GeneratedJsonAdapter(EmbraceLogRecordData)"
    override fun fromJson(reader: JsonReader): EmbraceLogRecordData {
        var timeUnixNanos: Long? = null
        var severityNumber: Int? = null

        // Bit mask for the defaults constructor, where a set bit means the parameter takes its
        // default. It starts with every bit set, and only bit 6 (attributes, the seventh
        // parameter) is ever cleared.
        var mask0 = -1

        var traceId: String? = null
        var spanId: String? = null
        var severityText: String? = null
        var body: EmbraceLogBody? = null
        var attributes: Map<String, Any?>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null for a non-nullable property throws at once, and a repeated key
                // overwrites the earlier value.
                0 -> traceId = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "traceId",
                    "trace_id",
                    reader
                )
                1 -> spanId = stringAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "spanId",
                    "span_id",
                    reader
                )
                2 -> timeUnixNanos = longAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "timeUnixNanos",
                    "time_unix_nano",
                    reader
                )
                3 -> severityNumber = intAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "severityNumber",
                    "severity_number",
                    reader
                )
                // severity_text is nullable, so a JSON null is kept here rather than rejected.
                4 -> {
                    severityText = nullableStringAdapter.fromJson(reader)
                }
                5 -> body = embraceLogBodyAdapter.fromJson(reader) ?: throw unexpectedNull(
                    "body",
                    "body",
                    reader
                )
                6 -> {
                    attributes = mapOfStringAnyAdapter.fromJson(reader) ?: throw unexpectedNull(
                        "attributes",
                        "attributes",
                        reader
                    )
                    // Clearing bit 6 turns -1 into 0xffffffbf (-65), which records that attributes
                    // were supplied and need no default.
                    mask0 = mask0 and 0xffffffbf.toInt()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If "attributes" was present, mask0 is 0xffffffbf and the plain constructor runs; if it
        // was absent, mask0 stays -1. A missing required key throws missingProperty in either
        // branch. attributes!! cannot fail, because the bit is cleared only after a non-null value
        // is assigned.
        if (mask0 == 0xffffffbf.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return EmbraceLogRecordData(
                traceId = traceId ?: throw missingProperty("traceId", "trace_id", reader),
                spanId = spanId ?: throw missingProperty("spanId", "span_id", reader),
                timeUnixNanos = timeUnixNanos ?: throw missingProperty(
                    "timeUnixNanos",
                    "time_unix_nano",
                    reader
                ),
                severityNumber = severityNumber ?: throw missingProperty(
                    "severityNumber",
                    "severity_number",
                    reader
                ),
                severityText = severityText,
                body = body ?: throw missingProperty("body", "body", reader),
                attributes = attributes!!
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor

            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<EmbraceLogRecordData> =
                this.constructorRef ?: EmbraceLogRecordData::class.java.getDeclaredConstructor(
                    String::class.java, String::class.java, Long::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java, EmbraceLogBody::class.java,
                    Map::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER
                )
                    .also { this.constructorRef = it }
            // The lookup above matches the synthetic constructor: primitive long and int for the
            // non-null numbers, then the mask int and the marker type. The arguments follow the
            // same order with null for the marker. attributes may be null here because bit 6 tells
            // the constructor to use its default.
            return localConstructor.newInstance(
                traceId ?: throw missingProperty("traceId", "trace_id", reader),
                spanId ?: throw missingProperty("spanId", "span_id", reader),
                timeUnixNanos ?: throw missingProperty("timeUnixNanos", "time_unix_nano", reader),
                severityNumber ?: throw missingProperty("severityNumber", "severity_number", reader),
                severityText,
                body ?: throw missingProperty("body", "body", reader),
                attributes,
                mask0,
                /* DefaultConstructorMarker */ null
            )
        }
    }

    /**
     * A null record throws rather than being written as JSON null, so callers that need null wrap
     * this adapter with nullSafe(). The keys are written in the same order as the options table.
     */
    override fun toJson(writer: JsonWriter, value_: EmbraceLogRecordData?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("trace_id")
        stringAdapter.toJson(writer, value_.traceId)
        writer.name("span_id")
        stringAdapter.toJson(writer, value_.spanId)
        writer.name("time_unix_nano")
        longAdapter.toJson(writer, value_.timeUnixNanos)
        writer.name("severity_number")
        intAdapter.toJson(writer, value_.severityNumber)
        writer.name("severity_text")
        // severityText goes through the nullable adapter because it is the only property here that
        // can be null.
        nullableStringAdapter.toJson(writer, value_.severityText)
        writer.name("body")
        embraceLogBodyAdapter.toJson(writer, value_.body)
        writer.name("attributes")
        mapOfStringAnyAdapter.toJson(writer, value_.attributes)
        writer.endObject()
    }
}
