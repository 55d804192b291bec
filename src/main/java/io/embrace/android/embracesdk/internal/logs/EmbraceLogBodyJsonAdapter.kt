/*
 * Converts EmbraceLogBody to and from a JSON object with one "message" key, matching keys through
 * a prebuilt options table and passing the value to a nullable String adapter taken from the given
 * Moshi.
 */
package io.embrace.android.embracesdk.internal.logs

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

/**
 * [JsonAdapter] for [EmbraceLogBody].
 */
public class EmbraceLogBodyJsonAdapter(moshi: Moshi) : JsonAdapter<EmbraceLogBody>() {
    /**
     * selectName returns 0 for "message" and -1 for any other key, and the when branches in
     * fromJson rely on those numbers.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("message")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(),
        "message"
    )

    override fun toString(): String = "GeneratedJsonAdapter(EmbraceLogBody)"

    override fun fromJson(reader: JsonReader): EmbraceLogBody  {
        var message: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A missing "message" key or a JSON null leaves message null, and a repeated key keeps
            // the last value read.
            when (reader.selectName(options)) {
                0 -> message = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return EmbraceLogBody(
            message = message
        )
    }

    /**
     * The "message" key is written every time, even when the message is null.
     */
    override fun toJson(writer: JsonWriter, value_: EmbraceLogBody?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.endObject()
    }
}
