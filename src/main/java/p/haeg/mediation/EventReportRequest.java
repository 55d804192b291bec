/*
 * Sends a POST that reports tracking events, with the body built by adOwner.buildTrackingJson().
 * The listener turns network success and failure into RetryResult values on the loader's callback,
 * and isRetryable marks the request as one that may be retried.
 */
package p.haeg.mediation;

public class EventReportRequest extends AdLoader<EventData> {

    public EventReportRequest(AdPayload data, Class<EventData> adClass, ResultCallback<EventData> callback) {
        super(data, adClass, callback);
    }

    @Override
    public NetworkRequest<EventData> createRequest() {
        EventReportRequest request = this;
        // The URL is "https:" plus the stored "apiUrl" and "evEndpoint" values, each with a
        // default, so a stored base must be scheme-relative and begin with "//".
        return new NetworkRequest<EventData>(HttpMethod.POST,
                "https:" + SdkHolder.INSTANCE.getBlockListHolder().getString("apiUrl", "//gw.adverify.example/api/")
                        + SdkHolder.INSTANCE.getBlockListHolder().getString("evEndpoint", "event"),
                adOwner.buildTrackingJson(),
                new AdListenerCallback<EventData>() {
                    @Override
                    public void onSuccess(String url, String key, EventData content) {
                        if (request.callback != null) {
                            request.callback.onResult(RetryResult.SUCCESS, url, content);
                        }
                    }

                    @Override
                    public void onFailure(String url, int code, String e) {
                        // On failure the status code and message are dropped, and the callback
                        // gets only FAILURE with a null URL and null content.
                        if (request.callback != null) {
                            request.callback.onResult(RetryResult.FAILURE, null, null);
                        }
                    }
                });

    }

    @Override
    public boolean isRetryable() {
        return true;
    }

    @Override
    public Class<EventData> getResponseClass() {
        return EventData.class;
    }
}
