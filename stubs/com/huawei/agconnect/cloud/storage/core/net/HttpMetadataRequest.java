/*
 * Stand-in for the storage SDK's metadata request (not served here): GET of an object's metadata, or POST of
 * new metadata when one is given; the answer is the metadata as JSON.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import com.huawei.agconnect.cloud.storage.core.FileMetadata;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class HttpMetadataRequest extends HttpRequestClient {
    private final FileMetadata metadata;

    public HttpMetadataRequest(HttpURLConnectionFactory factory, HttpRequestBuilder builder, FileMetadata metadata) {
        super(factory, builder);
        this.metadata = metadata;
    }

    @Override
    protected String method() {
        return metadata == null ? "GET" : "POST";
    }

    @Override
    protected String url() {
        return super.url() + "?metadata";
    }

    @Override
    protected void send(HttpURLConnection connection) throws IOException {
        if (metadata != null) {
            byte[] body = metadata.toString().getBytes(StandardCharsets.UTF_8);
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
    }
}
