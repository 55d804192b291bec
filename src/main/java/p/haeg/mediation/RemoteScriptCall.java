/*
 * Loads a script with a GET request and passes the outcome to the loaded callback. On success it
 * passes the body and response. On failure it passes a message built from the error code and text,
 * and also logs the failure through logConfigFailure.
 */
package p.haeg.mediation;

public class RemoteScriptCall extends BaseConfigLoader<Object> {

    public RemoteScriptCall(AdPayload adPayload, Class<Object> objectClass, ResultCallback<Object> loadedCallback) {
        super(adPayload, objectClass, loadedCallback);
    }

    @Override
    public NetworkRequest<Object> createRequest() {
        // self is captured because inside the anonymous callback, this refers to the callback and
        // not to the loader.
        RemoteScriptCall self = this;
        return new NetworkRequest<Object>(
                HttpMethod.GET,
                "https://scripts.example/sdk/v1/sdk.min.js",
                new AdListenerCallback<Object>() {
                    @Override
                    public void onFailure(String message, int errorCode, String error) {
                        self.logConfigFailure("Wrapper", "ge_sdk_w_exist", errorCode, error);
                        // A null loaded callback still gets the failure logged but receives
                        // nothing. Example: code 404 with error "x" delivers "\nError Code: 404,
                        // message: x" with a null result.
                        if (self.getLoadedCallback() != null) {
                            self.getLoadedCallback().onResult(RetryResult.FAILURE, "\nError Code: " + errorCode + ", message: " + error, null);
                        }
                    }

                    @Override
                    public void onSuccess(String body, String details, Object response) {
                        if (self.getLoadedCallback() != null) {
                            self.getLoadedCallback().onResult(RetryResult.SUCCESS, body, response);
                        }
                    }
                });
    }


    @Override
    public Class<Object> getResponseClass() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
