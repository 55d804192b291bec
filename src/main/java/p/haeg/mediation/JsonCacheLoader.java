/*
 * Builds a GET request for one client's block list and sends its outcome to the loaded callback. A
 * success hands over the raw response body with SUCCESS. A failure is logged, then reported as
 * FAILURE with an error-text string and null data.
 */
package p.haeg.mediation;

/**
 * Loads the block list: a GET of the client's list under the configured api URL, handing the raw
 * body to the loaded callback.
 */
public class JsonCacheLoader extends BaseConfigLoader<Object> {
    public final String clientKey;

    public JsonCacheLoader(String clientKey, AdPayload adPayload, Class<Object> dataClass, ResultCallback<Object> callback) {
        super(adPayload, dataClass, callback);
        this.clientKey = clientKey;
    }

    @Override
    public NetworkRequest<Object> createRequest() {
        return new NetworkRequest<>(HttpMethod.GET, "https:" + SdkHolder.INSTANCE.getBlockListHolder().getString("apiUrl", "//gw.config.example/api/") + "bl/" + clientKey, new AdListenerCallback<Object>() {
            @Override
            public void onSuccess(String response, String endpoint, Object data) {
                // With no loaded callback the result is dropped.
                if (getLoadedCallback() != null) {
                    getLoadedCallback().onResult(RetryResult.SUCCESS, response, data);
                }
            }

            @Override
            public void onFailure(String endpoint, int errorCode, String errorMessage) {
                logConfigFailure("Block List", "ge_bl_exist", errorCode, errorMessage);
                if (getLoadedCallback() != null) {
                    // The error text takes the place of the response body.
                    getLoadedCallback().onResult(RetryResult.FAILURE, "\nError Code: " + errorCode + ", message: " + errorMessage, null);
                }
            }
        });
    }

    @Override
    public Class<Object> getResponseClass() {
        return null;
    }
}
