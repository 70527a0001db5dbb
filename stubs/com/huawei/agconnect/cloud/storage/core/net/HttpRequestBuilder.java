/*
 * Stand-in for the storage SDK's request settings (not served here): URL, timeouts, redirects, retry.
 */
package com.huawei.agconnect.cloud.storage.core.net;

import android.content.Context;

import com.huawei.agconnect.cloud.storage.core.net.config.ReferenceConfig;

/**
 * Keeps only the URL, the two timeouts, redirects and retry for HttpRequestClient; the Context
 * passed to Builder is ignored in this stub.
 */
public class HttpRequestBuilder {
    final String url;
    final int requestTimeout;
    final int downloadTimeout;
    final boolean followRedirects;
    final boolean retry;

    private HttpRequestBuilder(Builder builder) {
        url = builder.url;
        requestTimeout = builder.requestTimeout;
        downloadTimeout = builder.downloadTimeout;
        followRedirects = builder.followRedirects;
        retry = builder.retry;
    }

    public static class Builder {
        private String url;
        private int requestTimeout;
        private int downloadTimeout;
        private boolean followRedirects;
        private boolean retry;

        public Builder(Context context) {
        }

        /** Connect timeout, in milliseconds. */
        public Builder setRequestTimeout(int timeout) {
            requestTimeout = timeout;
            return this;
        }

        /** Read timeout, in milliseconds. */
        public Builder setDownloadTimeout(int timeout) {
            downloadTimeout = timeout;
            return this;
        }

        public Builder setFollowRedirects(boolean follow) {
            followRedirects = follow;
            return this;
        }

        /** With retry, a request that can't reach the server is sent once more. */
        public Builder enableRetry(boolean enable) {
            retry = enable;
            return this;
        }

        public Builder setRequestConfig(ReferenceConfig config) {
            url = config.getUrl();
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public HttpRequestBuilder build() {
            return new HttpRequestBuilder(this);
        }
    }
}
