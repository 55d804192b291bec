/*
 * Holds an HTTP status and body and turns the body into an object of the given class with Gson.
 * Parsing happens each time the body is set, but only when a class is present and the status is
 * 200.
 */
package p.haeg.mediation;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.net.HttpURLConnection;

public class NetworkResponse<T> {

    public int statusCode;
    public String body;
    public T data;

    public final AdListenerCallback<T> parser;
    public final Class<T> type;

    /**
     * type and the status must be set before setBody, because setBody parses at once and checks
     * both.
     */
    public NetworkResponse(int statusCode, String body, Class<T> type, AdListenerCallback<T> parser) {
        this.type = type;
        this.parser = parser;
        setStatusCode(statusCode);
        setBody(body);
    }

    public T getData() {
        return data;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public void setBody(String body) {
        this.body = body;
        parseBody();
    }

    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public boolean hasType() {
        return type != null;
    }

    public boolean isRetryError() {
        // Only 400 and 413 count as retry errors.
        return statusCode == HttpURLConnection.HTTP_BAD_REQUEST || statusCode == HttpURLConnection.HTTP_ENTITY_TOO_LARGE;
    }

    public boolean isSuccess() {
        return body != null && statusCode == HttpURLConnection.HTTP_OK;
    }

    public final void parseBody() {
        if (hasType() && statusCode == HttpURLConnection.HTTP_OK) {
            try {
                data = new Gson().fromJson(body, type);
            } catch (JsonSyntaxException e) {
                SdkLogger.logException(e);
            }
        }
    }

}
