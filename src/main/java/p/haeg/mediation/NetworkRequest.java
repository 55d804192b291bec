/*
 * Describes one HTTP request: method, endpoint, headers, optional JSON body and the listener for
 * its result. Headers start with a form-urlencoded Content-type, which matches getEncodedBody
 * turning the body into a query string. updateHeaders merges extra headers and sets retryable, and
 * cancel drops the listener.
 */
package p.haeg.mediation;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkRequest<T> {

    public final HttpMethod type;
    public final String endpoint;
    public Map<String, String> headers;
    public JSONObject body;
    public AdListenerCallback<T> listener;
    public boolean retryable = true;

    public NetworkRequest(HttpMethod type, String endpoint, AdListenerCallback<T> listener) {
        this(type, endpoint, null, listener);
    }

    public NetworkRequest(HttpMethod type, String endpoint, JSONObject body, AdListenerCallback<T> listener) {
        this.type = type;
        this.endpoint = endpoint;
        this.body = body;
        this.listener = listener;
        initHeaders();
    }

    public AdListenerCallback<T> getListener() {
        return listener;
    }

    public void updateHeaders(Map<String, String> headers, boolean retryable) {
        // putAll overwrites entries that have the same key, so a caller can replace the default
        // Content-type.
        this.headers.putAll(headers);
        this.retryable = retryable;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public HttpMethod getType() {
        return type;
    }

    public String getTypeName() {
        return type.toString();
    }

    public String getBodyJson() {
        return body != null ? body.toString() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetworkRequest<?> that = (NetworkRequest<?>) o;
        // Equality covers headers, body and listener but not retryable. Adding new headers through
        // updateHeaders, or calling clearListener, therefore makes two equal requests unequal and
        // changes the hashCode.
        return type == that.type && Objects.equals(endpoint, that.endpoint) && Objects.equals(headers, that.headers) && Objects.equals(body, that.body) && Objects.equals(listener, that.listener);
    }

    public String getEncodedBody() throws UnsupportedEncodingException, JSONException {
        return AdJsonUtils.toQueryString(body);
    }

    public String getEndpoint() {
        return endpoint;
    }

    public boolean isRetryable() {
        return retryable;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, endpoint, headers, body, listener);
    }

    public void clearListener() {
        listener = null;
    }

    /** Drops the listener, so nothing is delivered for this request any more. */
    public void cancel() {
        clearListener();
    }

    /**
     * Called from the constructor. Each call replaces the whole map, which drops headers added
     * through updateHeaders, and resets retryable to true.
     */
    public final void initHeaders() {
        headers = new HashMap<>();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        retryable = true;
    }
}
