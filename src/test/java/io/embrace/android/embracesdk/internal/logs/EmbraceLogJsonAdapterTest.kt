/*
 * Round-trips EmbraceLogRecordData through EmbraceLogRecordDataJsonAdapter, with EmbraceLogBody
 * registered on the Moshi instance by its own adapter. The tests fix the snake_case field names
 * and their output order, the default for an absent attributes map and the omission of a null
 * severity_text. A missing trace_id fails with JsonDataException.
 */
package io.embrace.android.embracesdk.internal.logs

import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class EmbraceLogJsonAdapterTest {
    /**
     * The record adapter takes this Moshi, so the body adapter must be registered before the
     * record adapter is built.
     */
    private val moshi = Moshi.Builder()
        .add(EmbraceLogBody::class.java, EmbraceLogBodyJsonAdapter(Moshi.Builder().build()))
        .build()
    private val adapter = EmbraceLogRecordDataJsonAdapter(moshi)

    @Test
    fun readsAndWritesLogRecord() {
        val json = """{"trace_id":"t1","span_id":"s1","time_unix_nano":42,"severity_number":9,""" +
            """"severity_text":"INFO","body":{"message":"hello"},"attributes":{"k":"v"}}"""
        val record = adapter.fromJson(json)!!
        assertEquals(EmbraceLogRecordData("t1", "s1", 42L, 9, "INFO", EmbraceLogBody("hello"), mapOf("k" to "v")), record)
        assertEquals(json, adapter.toJson(record))
    }

    @Test
    fun absentAttributesTakeDefaultAndNullTextIsDropped() {
        // Both severity_text and attributes are absent from this input.
        val record = adapter.fromJson("""{"trace_id":"t","span_id":"s","time_unix_nano":1,"severity_number":2,"body":{}}""")!!
        assertEquals(emptyMap<String, Any?>(), record.attributes)
        assertFalse(adapter.toJson(record).contains("severity_text"))
    }

    @Test(expected = JsonDataException::class)
    fun missingRequiredFieldFails() {
        adapter.fromJson("""{"span_id":"s","time_unix_nano":1,"severity_number":2,"body":{}}""")
    }
}
