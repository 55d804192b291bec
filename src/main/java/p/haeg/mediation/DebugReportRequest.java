/*
 * Sends a debug report with a POST request and maps the outcome onto the result callback. The
 * response is never cached.
 */
package p.haeg.mediation;

public class DebugReportRequest extends AdLoader<EventData> {

    public DebugReportRequest(AdPayload payload, Class<EventData> responseClass, ResultCallback<EventData> callback) {
        super(payload, responseClass, callback);
    }

    @Override
    public NetworkRequest<EventData> createRequest() {
        HttpMethod method = HttpMethod.POST;
        SdkHolder sdkHolderRef = SdkHolder.INSTANCE;
        String apiUrl = sdkHolderRef.getBlockListHolder().getString("apiUrl", "//gw.adservice.example/api/");
        String dbgEndpoint = sdkHolderRef.getBlockListHolder().getString("dbgEndpoint", "debug");
        String url = "https:" + apiUrl + dbgEndpoint;
        return new NetworkRequest<>(method, url, adOwner.toJsonObject(), new AdListenerCallback<EventData>() {
            @Override
            public void onFailure(String url, int code, String message) {
                // A null callback is tolerated. On failure the url, code and message are dropped
                // and only FAILURE is reported.
                if (callback != null) {
                    callback.onResult(RetryResult.FAILURE, null, null);
                }
            }

            @Override
            public void onSuccess(String url, String requestBody, EventData responseData) {
                // On success the request url and parsed EventData are passed on.
                if (callback != null) {
                    callback.onResult(RetryResult.SUCCESS, url, responseData);
                }
            }
        });
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Class<EventData> getResponseClass() {
        return EventData.class;
    }
}
