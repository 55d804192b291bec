package p.haeg.mediation

import org.json.JSONArray
import org.json.JSONObject

// Thread-safe reader for values of a JSON configuration
class JsonConfigReader(private val baseConfig: BlacklistSource) {

    // Returns the root JSONObject of the configuration
    fun getRootObject(): JSONObject = synchronized(this) {baseConfig.getConfigJson()}

    fun getBaseConfig(): BlacklistSource = baseConfig

    // Get the integer value from the config object
    fun getInt(key: String?, defaultValue: Int) : Int {
        // synchronized is reentrant, so the lock getRootObject takes on this again does not
        // deadlock. Missing keys and wrong types give defaultValue; 3.9 gives 3.
        synchronized(this) {
            return getRootObject().optInt(key, defaultValue)
        }
    }

    // Get the long value from the config object
    fun getLong(key: String?, defaultValue: Long): Long {
        synchronized(this) {
            return getRootObject().optLong(key, defaultValue)
        }
    }

    // Get the string value from the config object
    fun getString(key: String?, defaultValue: String): String {
        synchronized(this) {
            return getRootObject().optString(key, defaultValue)
        }
    }

    // Get the boolean value from the config object
    fun getBoolean(key: String?): Boolean {
        // Missing or non-boolean keys read as false; the strings "true" and "false" are accepted
        // in any case.
        synchronized(this) {
            return getRootObject().optBoolean(key, false)
        }
    }

    // Get the double value from the config object
    fun getDouble(key: String?): Double {
        // Missing or non-numeric keys give 0.0.
        synchronized(this) {
            return getRootObject().optDouble(key, 0.0)
        }
    }

    // Get a JSONArray value from the config object
    fun getJsonArray(key: String?): JSONArray {
        synchronized(this) {
            val rootObject = getRootObject()
            // Never null: a missing or non-array value yields a fresh empty JSONArray that is not
            // part of the config.
            return rootObject.optJSONArray(key) ?: JSONArray()
        }
    }

    // Get a JSONObject value from the config object
    fun getJsonObject(key: String?): JSONObject {
        synchronized(this) {
            val rootObject = getRootObject()
            // Never null: a missing or non-object value yields a fresh empty JSONObject.
            return rootObject.optJSONObject(key) ?: JSONObject()
        }
    }

    // Get the long value from the config object
    fun getLongValue(key: String?): Long {
        synchronized(this) {
            return getRootObject().optLong(key, 0)
        }
    }

    // Get the string value from the config object
    fun getStringValue(key: String?): String {
        synchronized(this) {
            return getRootObject().optString(key, "")
        }
    }
}
