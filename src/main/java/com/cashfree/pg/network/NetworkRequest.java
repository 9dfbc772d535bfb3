/*
 * Runs one HTTP call on an executor and reports its outcome to a listener. execute snapshots the
 * listener and connectivity check, then queues run. run checks connectivity, calls onStart and
 * opens a connection through open, then lets the RequestStrategy set the method and body, reads
 * the answer and reports exactly one result before onFinish. cancel shares the cancelled flag and
 * the current connection with the worker thread.
 */
package com.cashfree.pg.network;

import com.cashfree.pg.base.PaymentRequestBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

/**
 * One HTTP call of the SDK, run on the given executor over HttpURLConnection; what happens is
 * reported to the response listener on that executor's thread.
 */
public abstract class NetworkRequest {

    /**
     * When this system property holds a base URL (e.g. {@code http://127.0.0.1:8080}), it replaces the
     * scheme and host of Cashfree's sandbox and production origins. Unset, URLs go out as written.
     */
    public static final String BASE_URL_PROPERTY = "cashfree.api.base.url";

    /**
     * resolve checks these origins in order and swaps out the first one the URL starts with.
     */
    private static final String[] CASHFREE_ORIGINS = {"https://sandbox.cashfree.com", "https://api.cashfree.com"};
    /**
     * Total tries, the first included: a connection failure or a technical error code gets one
     * retry.
     */
    private static final int ATTEMPTS = 2;
    /**
     * Applied to connect and read separately; the read limit bounds each wait for data, not the
     * whole body.
     */
    private static final int TIMEOUT_MILLIS = 30_000;

    private final String identifier;
    private final ContentType contentType;
    private final RequestStrategy requestStrategy;
    private final ExecutorService executorService;
    /**
     * Both may be set at any time before execute, which reads them at call time; null checks skip
     * the connectivity test.
     */
    private NetworkChecks networkChecks;
    private NetworkResponseListener responseListener;
    /**
     * Volatile because cancel writes them from the caller's thread while run reads them on the
     * executor.
     */
    private volatile boolean cancelled;
    private volatile HttpURLConnection connection;

    protected NetworkRequest(String identifier, ContentType contentType, RequestStrategy requestStrategy,
                             ExecutorService executorService) {
        this.identifier = identifier;
        this.contentType = contentType;
        this.requestStrategy = requestStrategy;
        this.executorService = executorService;
    }

    public abstract String getDescription();

    public String getIdentifier() {
        return identifier;
    }

    public void setNetworkChecks(NetworkChecks networkChecks) {
        this.networkChecks = networkChecks;
    }

    public void setResponseListener(NetworkResponseListener responseListener) {
        this.responseListener = responseListener;
    }

    public void execute(String url, PaymentRequestBody body, Map<String, String> headers) {
        execute(url, body, headers, false, Collections.emptySet());
    }

    /**
     * @param shouldPersistPayload accepted for the callers; payloads are not stored
     * @param technicalErrorCodes  error codes of the API that are retried like a failed connection
     */
    public void execute(String url, PaymentRequestBody body, Map<String, String> headers,
                        boolean shouldPersistPayload, Set<String> technicalErrorCodes) {
        // Cleared so the same request can run again after an earlier cancel.
        cancelled = false;
        // Captured now, so a later setResponseListener or setNetworkChecks call does not affect
        // this run.
        NetworkResponseListener listener = responseListener;
        NetworkChecks checks = networkChecks;
        executorService.execute(() -> run(resolve(url), body, headers, technicalErrorCodes, listener, checks));
    }

    public void cancel() {
        // If a connection is open, disconnecting makes its blocked read throw, and the catch in
        // run reports the cancellation.
        cancelled = true;
        HttpURLConnection current = connection;
        if (current != null) {
            current.disconnect();
        }
    }

    /**
     * With the property set, the sandbox origin followed by /pg/sdk/x becomes the property's value
     * followed by /pg/sdk/x; other URLs pass unchanged.
     */
    static String resolve(String url) {
        String base = System.getProperty(BASE_URL_PROPERTY);
        if (base == null || base.isEmpty()) {
            return url;
        }
        for (String origin : CASHFREE_ORIGINS) {
            if (url.startsWith(origin)) {
                return base + url.substring(origin.length());
            }
        }
        return url;
    }

    private void run(String url, PaymentRequestBody body, Map<String, String> headers, Set<String> technicalErrorCodes,
                     NetworkResponseListener listener, NetworkChecks checks) {
        // No onStart is sent on this path, only onNetworkNotConnected and then onFinish.
        if (checks != null && !checks.isNetworkConnected()) {
            listener.onNetworkNotConnected();
            listener.onFinish();
            return;
        }
        listener.onStart();
        for (int attempt = 1; attempt <= ATTEMPTS; attempt++) {
            try {
                HttpURLConnection conn = open(url, headers);
                requestStrategy.prepare(conn, body);
                int code = conn.getResponseCode();
                // Statuses below 400 read the normal stream and others the error stream, which can
                // be absent.
                byte[] bytes = read(code < HttpURLConnection.HTTP_BAD_REQUEST ? conn.getInputStream() : conn.getErrorStream());
                // A cancel that arrives during the read wins over any answer.
                if (cancelled) {
                    listener.onRequestCancelled();
                } else if (code >= 200 && code < 300) {
                    listener.onResponse(bytes);
                } else if (technicalErrorCodes.contains(errorCode(bytes))) {
                    if (attempt < ATTEMPTS) {
                        continue;
                    }
                    listener.onErrorAfterRetry();
                } else {
                    listener.onError(bytes);
                }
                // Every reported outcome ends the loop.
                break;
            } catch (IOException e) {
                if (cancelled) {
                    listener.onRequestCancelled();
                    break;
                }
                // A failure on the first attempt is retried silently; only a failure on the last
                // attempt is reported.
                if (attempt == ATTEMPTS) {
                    listener.onErrorAfterRetry();
                }
            } finally {
                // Cleared so a later cancel does not disconnect a finished connection.
                connection = null;
            }
        }
        listener.onFinish();
    }

    private HttpURLConnection open(String url, Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Published before connecting so that cancel can reach it.
        connection = conn;
        conn.setConnectTimeout(TIMEOUT_MILLIS);
        conn.setReadTimeout(TIMEOUT_MILLIS);
        conn.setRequestProperty("Content-Type", contentType.getValue());
        conn.setRequestProperty("Accept", contentType.getValue());
        // Set after the defaults, so a caller's header can replace Content-Type or Accept.
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        return conn;
    }

    private static String errorCode(byte[] bytes) {
        try {
            // Returns an empty string for a body that is not JSON or has no code field.
            return new JSONObject(new String(bytes)).optString("code");
        } catch (Exception e) {
            return "";
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        if (in == null) {
            // getErrorStream can return null, so a missing stream becomes an empty body.
            return new byte[0];
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
