/*
 * Task that POSTs an autoplay event built by adOwner to a report endpoint and never caches the
 * response. Both response callbacks are empty, so success and failure are ignored.
 */
package p.haeg.mediation;

public class AdReportTask extends BaseConfigLoader<EventData> {

    public AdReportTask(AdPayload adPayload) {
        super(adPayload, EventData.class, null);
    }


    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public Class<EventData> getResponseClass() {
        return EventData.class;
    }

    @Override
    public NetworkRequest<EventData> createRequest() {
        // The URL is "https:" joined to the configured apiUrl and reportEndpoint strings; the
        // apiUrl default begins with "//", which completes the scheme.
        return new NetworkRequest<>(
                HttpMethod.POST,
                "https:" + SdkHolder.INSTANCE.getBlockListHolder().getString("apiUrl", "//reports.adquality.example/api/") + SdkHolder.INSTANCE.getBlockListHolder().getString("reportEndpoint", "report"),
                adOwner.buildAutoplayEvent(),
                new AdListenerCallback<EventData>() {
                    @Override
                    public void onSuccess(String uniqueKey, String responseString, EventData responseObject) {

                    }

                    @Override
                    public void onFailure(String uniqueKey, int responseCode, String responseString) {

                    }
                }
        );
    }
}
