/*
 * Converts an ad object, or an AdHolder's data, into a JSONObject.
 */
package p.haeg.mediation;

import org.json.JSONException;
import org.json.JSONObject;

    public interface JsonAdParser {
        JSONObject toJson(Object value) throws JSONException;
        JSONObject toJson(Object value, AdHolder config);
    }
