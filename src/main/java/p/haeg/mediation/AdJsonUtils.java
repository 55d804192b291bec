/*
 * Flattens org.json trees into string lists or single-level objects, builds URL query strings from
 * flat objects, and converts objects to JSONObject through Gson. collectStrings and mergeJson both
 * recurse into nested objects and treat each array as an object keyed by its indexes, built with
 * range. mergeJson also expands vast_xml values into the URLs extracted from them.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class AdJsonUtils {

    /**
     * Appends an underscore and a random number from 0 to 99999, e.g. key_4821.
     */
    public static String withRandomSuffix(String key) {
        int rnd = new Random().nextInt(100_000);
        return key + "_" + rnd;
    }

    public static String buildQueryParam(String name, String value, String prefix) throws JSONException, UnsupportedEncodingException {
        StringBuilder queryParamBuilder = new StringBuilder();
        // URLEncoder writes spaces as '+', so they are turned into %20; a literal '+' in the input
        // is already %2B and is not affected. Example: name a, value "x y" and prefix & give
        // &a=x%20y.
        String encodedValue = URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        queryParamBuilder.append(prefix).append(name).append("=").append(encodedValue);
        return queryParamBuilder.toString();
    }

    /**
     * Returns whatever was collected before a JSONException instead of throwing.
     */
    public static List<String> collectStrings(JSONObject jObj) {
        List<String> finalArray = new ArrayList<>();
        try {
            return collectStrings(jObj, finalArray);
        } catch (JSONException e) {
            return finalArray;
        }
    }

    /**
     * Depth-first walk that adds only String leaves; numbers, booleans and nulls are skipped, and
     * empty arrays add nothing. Arrays become objects keyed by index through range, so
     * ["a",{"b":"c"}] yields a and c.
     */
    public static List<String> collectStrings(JSONObject jObj, List<String> finalArray) throws JSONException {
        for (Iterator<String> iter = jObj.keys(); iter.hasNext(); ) {
            String key = iter.next();
            Object cellObject = jObj.get(key);
            if (cellObject instanceof String) {
                finalArray.add((String) cellObject);
            } else if (cellObject instanceof JSONObject) {
                collectStrings((JSONObject) cellObject, finalArray);
            } else if (cellObject instanceof JSONArray) {
                JSONArray array = jObj.getJSONArray(key);
                if (array.length() > 0) {
                    JSONArray range = range(array.length());
                    collectStrings(array.toJSONObject(range), finalArray);
                }
            }
        }
        return finalArray;
    }

    /**
     * Builds [0, 1, ..., end-1] to serve as names for JSONArray.toJSONObject; an end of 0 gives an
     * empty array.
     */
    public static JSONArray range(int end) {
        JSONArray range = new JSONArray();
        for (int i = 0; i < end; i++) {
            range.put(i);
        }
        return range;
    }


    /**
     * Copies every leaf value of src, at any depth, into the single-level dst. A value already in
     * globalSrcValues is skipped, and a key already in dst gets a random suffix. A vast_xml key
     * not yet in dst is replaced by the URLs found in its XML. Example: {"a":"x","b":{"a":"y"}}
     * gives {"a":"x","a_123":"y"}.
     */
    public static JSONObject mergeJson(JSONObject src, JSONObject dst, Set<Object> globalSrcValues) throws JSONException {
        Iterator<String> keys = src.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object val = src.get(key);

            if (val instanceof JSONObject) {
                mergeJson((JSONObject) val, dst, globalSrcValues);
            } else if (val instanceof JSONArray) {
                JSONArray array = src.getJSONArray(key);
                if (array.length() > 0) {
                    JSONArray range = range(array.length());
                    mergeJson(array.toJSONObject(range), dst, globalSrcValues);
                }
            } else {
                if (globalSrcValues.contains(val)) continue;
                globalSrcValues.add(val);
                // The vast_xml expansion runs only when the key is not yet in dst; a clashing
                // vast_xml value is stored as raw text under a suffixed key.
                if (dst.has(key)) key = AdJsonUtils.withRandomSuffix(key);
                else if (key.equalsIgnoreCase("vast_xml")) {
                    AdJsonUtils.addVastXml(val, dst);
                    continue;
                }
                dst.put(key, val);
            }
        }
        globalSrcValues.clear();
        return dst;
    }

    /**
     * Each URL gets its own suffixed vast_xml key, and non-string values add nothing. A parse or
     * JSON error ends the loop silently, leaving any URLs already added in dst.
     */
    public static void addVastXml(Object val, JSONObject dst) {
        try {
            if (val instanceof String) {
                Set<String> urls = XmlUrlParser.parseUrlsFromXml((String) val);
                for (String url : urls) {
                    dst.put(AdJsonUtils.withRandomSuffix("vast_xml"), url);
                }
            }
        } catch (XmlPullParserException |
                 IOException |
                 JSONException ignored) {
        }
    }

    /**
     * On a JSONException, the partly filled dst is returned, since mergeJson fills this same
     * object.
     */
    public static JSONObject copyJson(JSONObject src) {
        JSONObject dst = new JSONObject();
        Set<Object> globalSrcValues = new HashSet<>();
        try {
            return mergeJson(src, dst, globalSrcValues);
        } catch (JSONException ignored) {
        }
        return dst;
    }


    /**
     * The strategy applies to both serialization and deserialization. Returns null, after logging,
     * when the Gson output is empty or cannot be parsed.
     */
    public static JSONObject toJsonObject(Object object, ExclusionStrategy strategy) {
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(strategy).addDeserializationExclusionStrategy(strategy).create();
        try {
            String json = gson.toJson(object);
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (JSONException | JsonIOException e) {
            SdkLogger.logThrowable(e);
        }
        return null;
    }

    /**
     * Joins the object's pairs with & in names() order, the first without a prefix. Example:
     * {"a":"1","b":"x y"} gives a=1&b=x%20y, and an empty object gives an empty string.
     */
    public static String toQueryString(final JSONObject jsonObject) throws JSONException, UnsupportedEncodingException {

        StringBuilder queryBuilder = new StringBuilder();
        String prefixString = "";

        if (jsonObject.length() == 0) {
            return "";
        }


        JSONArray names = jsonObject.names();
        String keyName = names.getString(0);
        queryBuilder.append(buildQueryParam(keyName, jsonObject.getString(keyName), prefixString));

        if (jsonObject.length() != 1) {
            for (int i = 1; i < jsonObject.names().length(); i++) {
                keyName = names.getString(i);
                prefixString = "&";
                queryBuilder.append(buildQueryParam(keyName, jsonObject.getString(keyName), prefixString));
            }
        }
        return queryBuilder.toString();
    }


}
