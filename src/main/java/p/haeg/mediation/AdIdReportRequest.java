/*
 * Builds one POST for an ad id: the owner turns the id into a force-close event, and the URL comes
 * from the block-list settings.
 */
package p.haeg.mediation;

/**
 * Posts a report for one ad id. The response is ignored and failures are not retried.
 */
class AdIdReportRequest extends AdLoader<EventData> {

    public final long adId;

    public AdIdReportRequest(long adId, AdPayload adOwner) {
        super(adOwner, EventData.class, null);
        this.adId = adId;
    }

    @Override
    public NetworkRequest<EventData> createRequest() {
        // The URL is "https:" + apiUrl + reportEndpoint joined with no separator, so apiUrl
        // supplies the leading "//" and the trailing "/", as its default does; either missing key
        // falls back to its default.
        return new NetworkRequest<>(
                HttpMethod.POST,
                "https:" +
                        SdkHolder.INSTANCE.getBlockListHolder().getString("apiUrl", "//gw.example/api/") +
                        SdkHolder.INSTANCE.getBlockListHolder().getString("reportEndpoint", "report"),
                adOwner.buildForceCloseEvent(adId),
                new AdListenerCallback<EventData>() {
                    // Both callbacks are empty, so the outcome of the post is never acted on.
                    @Override
                    public void onSuccess(String endpoint, String adNameSDK, EventData response) {

                    }

                    @Override
                    public void onFailure(String endpoint, int errorCode, String message) {

                    }
                }
        );
    }

    @Override
    public Class<EventData> getResponseClass() {
        return EventData.class;
    }

    @Override
    public boolean isRetryable() {
        return false;
    }
}
