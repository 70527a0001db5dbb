/*
 * Stand-in for the storage SDK's download request (not served here): GET of an object from a byte offset,
 * up to a maximum size when one is given. The local server needs no download token.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

import java.net.HttpURLConnection;

public class HttpDownloadRequest extends HttpRequestClient {
    private final long offset;
    private final long maxSize;

    public HttpDownloadRequest(HttpURLConnectionFactory factory, HttpRequestBuilder builder, long offset, long maxSize) {
        super(factory, builder);
        this.offset = offset;
        this.maxSize = maxSize;
    }

    public HttpDownloadRequest(HttpURLConnectionFactory factory, HttpRequestBuilder builder, long offset, String token) {
        this(factory, builder, offset, 0L);
    }

    @Override
    protected String method() {
        return "GET";
    }

    @Override
    protected void send(HttpURLConnection connection) {
        if (offset > 0 || maxSize > 0) {
            connection.setRequestProperty("Range", "bytes=" + offset + "-" + (maxSize > 0 ? maxSize - 1 : ""));
        }
    }
}
