/*
 * Sends one NetworkRequest over HTTPS and turns the reply into a NetworkResponse typed by
 * responseClass. call first rejects a body at or above requestLimit with a locally built 413
 * response, without touching the network. Otherwise it hands off to sendRequest, which configures
 * the connection, writes the body, reads the success or error stream through readStream and parses
 * eagerly. Failures are reported or logged rather than thrown, so sendRequest returns null when
 * anything fails before the response is built.
 */
package p.haeg.mediation;

import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class HttpRequestTask<T> implements ReleasableCallable<NetworkResponse<T>> {

    public final NetworkRequest<T> request;
    public final Class<T> responseClass;
    /**
     * Read once when the class loads, from settings key "req_limit" with a default of 524288 (512
     * * 1024). It is compared against the body string's character length, not its byte length.
     */
    public static final int requestLimit = SettingsHolder.INSTANCE.getSettings().getInt("req_limit", 512 * 1024);

    public HttpRequestTask(NetworkRequest<T> request, Class<T> responseClass) {
        this.request = request;
        this.responseClass = responseClass;
    }

    public final String readStream(InputStream in) {
        // Lines are appended without their terminators, so a multi-line body comes back joined
        // into one line; a read error keeps whatever was read before it.
        StringBuffer response = new StringBuffer();
        // A response without a body has no stream to read.
        if (in == null) return response.toString();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(in));
            String inputLine;
            while ((inputLine = br.readLine()) != null) {
                response.append(inputLine);
            }
        } catch (IOException e) {
            SdkLogger.logException(e);
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    SdkLogger.logException(e);
                }
            }
        }
        return response.toString();
    }

    @Override
    public NetworkResponse<T> call() throws Exception {
        String body = request.getBodyJson();
        // Example: with the default limit, a 524288-character body already gets the 413 response.
        // A null body always goes on to sendRequest.
        if (body != null && body.length() >= requestLimit) {
            return new NetworkResponse<>(413, null,
                    null, request.getListener());
        } else {
            return sendRequest(body);
        }
    }

    public final NetworkResponse<T> sendRequest(String body) {
        int status;
        String responseBody;
        NetworkResponse<T> response = null;
        HttpsURLConnection conn = null;
        try {
            if (request == null || request.getEndpoint() == null || request.getType() == null) {
                // This throw is caught below like any other failure, so a missing endpoint or type
                // yields a null response.
                throw new Exception();
            }
            URL url = new URL(request.getEndpoint());
            // The cast requires an https endpoint; any other scheme throws ClassCastException,
            // which the generic catch handles.
            conn = (HttpsURLConnection) url.openConnection();


            // On API level 21 and below, this replaces the process-wide default socket factory,
            // which affects all later HttpsURLConnection instances, not just this request.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                SSLContext sc = SSLContext.getInstance("SSL");
                // null selects the platform's default trust managers
                sc.init(null, null, new SecureRandom());
                HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
            }

            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod(request.getTypeName());

            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> entry : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }


            if (body != null) {
                // A chunk length of 0 selects the default chunk size. The body is streamed without a
                // Content-Length header; a request without a body is not streamed.
                conn.setChunkedStreamingMode(0);
                conn.setDoOutput(true);
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                // Retryable requests send getEncodedBody instead of the raw body that call
                // measured. getBytes uses the platform default charset.
                String encodedBodyJson = request.isRetryable() ? request.getEncodedBody() : body;
                wr.write(encodedBodyJson.getBytes());
                wr.flush();
            }

            conn.connect();
            status = conn.getResponseCode();
            // Only status 200 reads the input stream. Any other status, including other 2xx codes,
            // reads the error stream, and a null error stream gives an empty body.
            responseBody = readStream(status == HttpURLConnection.HTTP_OK ? conn.getInputStream() : conn.getErrorStream());
            response = new NetworkResponse<>(status, responseBody, responseClass, request.getListener());

            // getData is called here so that parsing errors fall inside this try block; its return
            // value is not used.
            if (response.hasType()) {
                response.getData();
            }
        } catch (Exception e) {
            CrashReporter.INSTANCE.reportException(e, "saved_exception", ErrorType.SDK_EXCEPTION, "exception", null);
        } catch (OutOfMemoryError throwable) {
            SdkLogger.logThrowable(throwable);
        } finally {
            // Runs on every path, after the body has been fully read into a string.
            if (conn != null) conn.disconnect();
        }
        return response;

    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        HttpRequestTask<?> task = (HttpRequestTask<?>) o;
        // request.equals is called directly, so this task's request must be non-null.
        return request.equals(task.request) && Objects.equals(responseClass, task.responseClass);
    }

    @Override
    public int hashCode() {
        return Objects.hash(request, responseClass);
    }

    @Override
    public void releaseResources() {

    }
}
