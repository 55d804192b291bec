/*
 * Loads the SDK configuration with a cacheable GET request. Its URL is "https:" followed by the
 * apiUrl and sdkConfigEndpoint values from the block-list holder, each with a default, plus
 * "/android". Outcomes go to the loaded callback when one is set: SUCCESS carries the response and
 * data, and FAILURE carries the error code and message. Failures are also logged through
 * logConfigFailure.
 */
package p.haeg.mediation;

public class SdkConfigRequest extends BaseConfigLoader<Object> {
    public SdkConfigRequest(AdPayload configStorage, Class<Object> dataClass, ResultCallback<Object> callback) {
        super(configStorage, dataClass, callback);
    }

    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

    @Override
    public boolean isCacheable() {
        return true;
    }

    @Override
    public NetworkRequest<Object> createRequest() {
        // The apiUrl value is appended directly after "https:", so a configured value must start
        // with "//" as the default does.
        return new NetworkRequest<>(HttpMethod.GET, "https:" + SdkHolder.INSTANCE.getBlockListHolder().getString("apiUrl", "//gw.config.example/api/") + SdkHolder.INSTANCE.getBlockListHolder().getString("sdkConfigEndpoint", "sdk_config") + "/android", new AdListenerCallback<Object>() {
            @Override
            public void onSuccess(String response, String endpoint, Object data) {
                if (getLoadedCallback() != null) {
                    getLoadedCallback().onResult(RetryResult.SUCCESS, response, data);
                }
            }

            @Override
            public void onFailure(String endpoint, int errorCode, String errorMessage) {
                logConfigFailure("SDK Config", "ge_sdk_c_exist", errorCode, errorMessage);
                if (getLoadedCallback() != null) {
                    // The failure text begins with a newline, then the code and message; data is
                    // null.
                    getLoadedCallback().onResult(RetryResult.FAILURE, "\nError Code: " + errorCode + ", message: " + errorMessage, null);
                }
            }
        });
    }
}
