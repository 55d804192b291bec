/*
 * Sends adOwner's JSON as a single POST that is not retried, to a URL built from settings. Success
 * passes the URL and parsed EventData to the callback. Failure reports REQUEST_FAILED with the
 * session duration, status and message, then passes FAILURE with null values.
 */
package p.haeg.mediation;

public class ImpressionRequest extends AdLoader<EventData> {

    public ImpressionRequest(AdPayload adOwner, Class<EventData> eventDataClass, ResultCallback<EventData> callback) {
        super(adOwner, eventDataClass, callback);
    }

    @Override
    public NetworkRequest<EventData> createRequest() {
        // "https:" is prefixed to apiUrl and initEndpoint is appended, so apiUrl must start with
        // "//" and end with "/" (like its default) for the result to be a valid URL.
        String url = "https:" + SettingsHolder.INSTANCE.getSettings().getString("apiUrl", "//gateway.example/api/") + SettingsHolder.INSTANCE.getSettings().getString("initEndpoint", "init");
        return new NetworkRequest<>(HttpMethod.POST, url,
                adOwner.toJsonObject(), new AdListenerCallback<EventData>() {

            @Override
            public void onFailure(String requestUrl, int statusCode, String errorMessage) {
                ImpressionReporter.reportWithInfo(ErrorType.REQUEST_FAILED, "Impression Failed,  Session duration in seconds: " + AppConfig.INSTANCE.getSessionDurationSeconds() + " Code: " + statusCode + " Message: " + errorMessage, adOwner);
                if (callback != null) {
                    callback.onResult(RetryResult.FAILURE, null, null);
                }
            }

            @Override
            public void onSuccess(String requestUrl, String requestBody, EventData responseData) {
                if (callback != null) {
                    callback.onResult(RetryResult.SUCCESS, requestUrl, responseData);
                }
            }
        });
    }

    @Override
    public boolean isRetryable() {
        return false;
    }

    @Override
    public Class<EventData> getResponseClass() {
        return EventData.class;
    }
}
