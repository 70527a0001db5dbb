/*
 * Stand-in for the storage SDK's HTTP client (not served here): one request to the storage server (the local
 * stand-in server, LocalStorageServer) with HttpURLConnection; subclasses give the method and the body.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.config.ClientCallConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.hmf.tasks.ResultTaskSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public abstract class HttpRequestClient {
    private static final String TAG = "HttpRequestClient";

    protected final HttpRequestBuilder builder;
    private HttpURLConnection connection;
    private String traceId;
    private int statusCode;
    private String responseText;

    /** The factory is not used: connections are opened with URL.openConnection. */
    protected HttpRequestClient(HttpURLConnectionFactory factory, HttpRequestBuilder builder) {
        this.builder = builder;
    }

    /** The HTTP method. */
    protected abstract String method();

    protected String url() {
        return builder.url;
    }

    /** Sets the request headers and writes the body, if the request has one. */
    protected void send(HttpURLConnection connection) throws IOException {
    }

    /** Sends the request and reads the status line; a server out of reach leaves status 0. */
    public void call(ClientCallConfig config) {
        traceId = UUID.randomUUID().toString();
        statusCode = 0;
        responseText = null;
        for (int attempts = builder.retry ? 2 : 1; attempts > 0; attempts--) {
            try {
                connection = (HttpURLConnection) new URL(url()).openConnection();
                connection.setRequestMethod(method());
                connection.setConnectTimeout(builder.requestTimeout);
                connection.setReadTimeout(builder.downloadTimeout);
                connection.setInstanceFollowRedirects(builder.followRedirects);
                connection.setRequestProperty("X-Request-Id", traceId);
                send(connection);
                statusCode = connection.getResponseCode();
                return;
            } catch (IOException e) {
                Log.e(TAG, method() + " " + url() + " failed: " + e.getMessage());
                disconnect();
            }
        }
    }

    public String getTraceId() {
        return traceId;
    }

    public boolean isSuccess() {
        return statusCode >= 200 && statusCode < 300;
    }

    /** The server's error code: the HTTP status of a failed answer, 0 otherwise. */
    public int getErrorCode() {
        return isSuccess() ? 0 : statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void disconnect() {
        if (connection != null) {
            connection.disconnect();
        }
    }

    public <T> void completeTask(ResultTaskSource<T> taskSource, T result) {
        taskSource.setResult(result);
    }

    /** Reads the answer's body as text (empty when it can't be read). */
    public void receiveResponse() {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            responseText = out.toString(StandardCharsets.UTF_8.name());
        } catch (IOException e) {
            Log.e(TAG, "can't read the response: " + e.getMessage());
            responseText = "";
        }
    }

    public String getResponseText() {
        return responseText;
    }

    public String getHeaderValueByKey(String key) {
        return connection.getHeaderField(key);
    }

    /** The size of the whole object: the total of a Content-Range, else the Content-Length. */
    public long getContentLength() {
        String range = connection.getHeaderField("Content-Range");
        if (range != null && range.contains("/")) {
            return Long.parseLong(range.substring(range.indexOf('/') + 1).trim());
        }
        return connection.getContentLengthLong();
    }

    public InputStream getStream() throws IOException {
        return connection.getInputStream();
    }
}
