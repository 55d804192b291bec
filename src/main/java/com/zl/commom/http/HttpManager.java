/*
 * Sends a JSON body by HTTP POST with no retries. postJsonNoRetry schedules executePostJsonNoRetry
 * on the shared thread pool with zero delay and routes the body or any exception to the callback.
 * Code already on a background thread can call executePostJsonNoRetry directly and handle the
 * IOException itself.
 */
package com.zl.commom.http;

import com.zl.commom.thread.ThreadPoolTaskManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * JSON POSTs, each tried once.
 */
public class HttpManager {
    /**
     * Used for both the connect timeout and each read timeout: 10000 ms is 10 s.
     */
    private static final int TIMEOUT_MS = 10000;

    /** Result of an asynchronous request. */
    public interface Callback {
        void onSuccess(String body);

        void onFailure(Exception e);
    }

    /** Posts on a background thread and tells callback the result. */
    public static void postJsonNoRetry(final String url, final String jsonBody, final Callback callback) {
        ThreadPoolTaskManager.getInstance().schedule(new Runnable() {
            @Override
            public void run() {
                String body;
                try {
                    body = executePostJsonNoRetry(url, jsonBody);
                } catch (Exception e) {
                    // A null callback makes the call fire-and-forget, and the result is dropped.
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                    return;
                }
                // onSuccess runs outside the try, so an exception thrown by the callback is never
                // turned into an onFailure call.
                if (callback != null) {
                    callback.onSuccess(body);
                }
            }
        }, 0L);
    }

    /** Posts on the calling thread; returns the response body, throws on any answer but 2xx. */
    public static String executePostJsonNoRetry(String url, String jsonBody) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // The body is encoded once, so the fixed length matches exactly what is written. For
            // example, "é" is one char but two UTF-8 bytes, so the string's length would
            // undercount it.
            byte[] bytes = jsonBody.getBytes(StandardCharsets.UTF_8);
            conn.setFixedLengthStreamingMode(bytes.length);
            try (OutputStream out = conn.getOutputStream()) {
                out.write(bytes);
            }
            int code = conn.getResponseCode();
            // Only 200–299 pass. For example, 204 returns the body, while 304 or 404 throws with
            // the code and URL in the message.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buf.write(chunk, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the server declares.
                return buf.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including the non-2xx throw, so the connection is always
            // released.
            conn.disconnect();
        }
    }
}
