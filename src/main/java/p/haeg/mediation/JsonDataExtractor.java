/*
 * Turns ad holder data into JSON. The single-argument form always returns null, and the
 * two-argument form returns the holder's data only when it is a JSONObject.
 */
package p.haeg.mediation;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonDataExtractor implements JsonAdParser {

    @Override
    public JSONObject toJson(Object adObject) throws JSONException {
        return null;
    }

    @Override
    public JSONObject toJson(Object ad, AdHolder adHolder) {
        // adHolder must be non-null here; any other data type gives null.
        if (adHolder.getData() instanceof JSONObject) {
            return (JSONObject) adHolder.getData();
        }
        return null;
    }
}
