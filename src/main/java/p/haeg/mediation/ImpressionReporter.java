/*
 * Sends sampled event reports and archives cached payloads in LocalStorage. sendRequest first
 * samples the event type against the "rates" settings. A rejected event and a successful send both
 * archive the key: its value is copied to "<key>_last" with a "<key>_last_time" timestamp, and the
 * original entry is removed. The three report helpers pass a null key, so nothing is archived for
 * them.
 */
package p.haeg.mediation;

import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONObject;

public class ImpressionReporter {

    public static void archiveKey(String cacheKey) {
        if (!TextUtils.isEmpty(cacheKey)) {
            LocalStorage.getInstance().putString(cacheKey + "_last", LocalStorage.getInstance().getString(cacheKey, ""));
            LocalStorage.getInstance().putLong(cacheKey + "_last_time", System.currentTimeMillis());
            LocalStorage.getInstance().remove(cacheKey);
        }

    }

    public static void sendRequest(String cacheKey, ErrorType eventType, String tag, String data, AdPayload adOwner) {
        if (!isRateAllowed(eventType)) {
            archiveKey(cacheKey);
            return;
        }
        // adOwner is changed in place before sending; its existing data is kept when the new data
        // is empty.
        adOwner.setTag(tag);
        adOwner.setEventType(eventType);
        if (!TextUtils.isEmpty(data)) {
            adOwner.setData(data);
        }
        EventReportRequest reportRequest = new EventReportRequest(adOwner, EventData.class, (resultStatus, requestUrl, responseData) -> {
            if (resultStatus == RetryResult.SUCCESS && !TextUtils.isEmpty(cacheKey)) {
                archiveKey(cacheKey);
            }
        });
        RequestManager.getInstance().execute(reportRequest);
    }

    public static void report(ErrorType eventType, String data) {
        sendRequest(null, eventType, eventType.name(), data, new AdPayload("", null));
    }

    public static void reportWithId(ErrorType eventType, String tag, String data) {
        sendRequest(null, eventType, tag, data, new AdPayload("", null));
    }

    public static void reportWithInfo(ErrorType eventType, String data, AdPayload adOwner) {
        sendRequest(null, eventType, eventType.name(), data, adOwner);
    }


    /**
     * An empty rates object allows every event. Otherwise the lower-cased type name is looked up,
     * falling back to "default" and then to 1.0. For example, {"default":0.1} passes a type
     * without its own key about 10% of the time.
     */
    public static boolean isRateAllowed(ErrorType eventType) {
        JSONObject ratesJson = SettingsHolder.INSTANCE.getSettings().getJsonObject("rates");
        if (ratesJson.length() < 1) {
            return true;
        }
        Double normalRate = ratesJson.optDouble(eventType.name().toLowerCase(Locale.US), ratesJson.optDouble("default", 1.0));
        return AppUtils.randomChance(normalRate);
    }


}
