/*
 * Receives either a typed response or an error code and message for an endpoint.
 */
package p.haeg.mediation;

public interface AdListenerCallback<T> {
    void onSuccess(String endpoint, String adNameSDK, T response);
    void onFailure(String endpoint, int errorCode, String message);
}
