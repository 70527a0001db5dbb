/*
 * Stand-in for the storage SDK's delete request (not served here): DELETE of an object.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

public class HttpDeleteRequest extends HttpRequestClient {
    public HttpDeleteRequest(HttpURLConnectionFactory factory, HttpRequestBuilder builder) {
        super(factory, builder);
    }

    @Override
    protected String method() {
        return "DELETE";
    }
}
