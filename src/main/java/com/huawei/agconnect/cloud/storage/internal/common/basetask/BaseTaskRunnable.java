/*
 * Runs one storage HTTP operation in a retry loop and reports failures into a ResultTaskSource.
 * The constructor captures the reference's request and download timeouts and its retry count.
 * run() then gets one HttpRequestClient from the subclass and calls scheduleRun on it until it
 * returns true or the error rules end the loop. A failure becomes a StorageException that carries
 * the HTTP status, the service error code and requestId.
 */
package com.huawei.agconnect.cloud.storage.internal.common.basetask;

import android.content.Context;

import com.huawei.agconnect.cloud.storage.core.StorageException;
import com.huawei.agconnect.cloud.storage.core.StorageReference;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestBuilder;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestClient;
import com.huawei.agconnect.cloud.storage.core.net.config.ClientCallConfig;
import com.huawei.agconnect.cloud.storage.core.net.config.ReferenceConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

import com.huawei.hmf.tasks.ResultTaskSource;

/**
 * BaseTask 的执行者
 */
public abstract class BaseTaskRunnable<TResult> implements Runnable {
    protected StorageReference reference;
    protected ResultTaskSource<TResult> taskSource;
    protected HttpRequestBuilder.Builder requestBuilder;
    protected ReferenceConfig referenceConfig;
    protected HttpURLConnectionFactory factory;
    protected String requestId;
    protected int retryTimes;

    public BaseTaskRunnable(StorageReference reference, HttpURLConnectionFactory factory,
                            ResultTaskSource<TResult> taskSource) {
        // Context is checked before any field is assigned, so a missing context fails construction
        // with IllegalArgumentException.
        Context context = reference.getAGConnectInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        this.reference = reference;
        this.factory = factory;
        this.taskSource = taskSource;
        this.referenceConfig = ReferenceConfig.getInstance();
        this.requestBuilder =
            new HttpRequestBuilder.Builder(context).setRequestTimeout((int) reference.getStorage().getMaxRequestTimeout())
                .setDownloadTimeout((int) reference.getStorage().getMaxDownloadTimeout())
                .setFollowRedirects(true);
        this.retryTimes = reference.getStorage().getRetryTimes();
    }

    /**
     * A true return ends run(); false sends run() into the error handling below, with the same
     * client and config.
     */
    public abstract boolean scheduleRun(HttpRequestClient httpClient, ClientCallConfig config);

    public abstract HttpRequestClient createHttpRequestClient();

    public void disConnectClient(HttpRequestClient httpRequestClient) {
        if (httpRequestClient != null) {
            httpRequestClient.disconnect();
        }
    }

    @Override
    public void run() {
        ClientCallConfig config = new ClientCallConfig(this.reference, this.retryTimes);
        // The client is created once, so every retry reuses it.
        HttpRequestClient httpClient = createHttpRequestClient();
        // A true return leaves the loop without touching taskSource, so run() itself sets nothing
        // on success.
        while (!this.scheduleRun(httpClient, config)) {
            int sCode = httpClient.getErrorCode();
            int httpCode = httpClient.getStatusCode();
            // 131017 and 429 fail at once without retrying
            if (sCode != 131017 && httpCode != 429) {
                // Trace, if retryCount starts at 3: the first two failures decrement it to 2 and
                // then 1, and the third failure takes this branch and fails the task, giving three
                // attempts in all.
                if (config.retryCount <= 1) {
                    StorageException exception =
                        StorageException.fromHttpCodeAndRequestId(httpClient.getStatusCode(), sCode, this.requestId);
                    this.taskSource.setException(exception);
                    return;
                }
                config.retryCount--;
                if (config.retryCount <= 0) {
                    return;
                }
            } else {
                StorageException exception =
                    StorageException.fromHttpCodeAndRequestId(httpClient.getStatusCode(), sCode, this.requestId);
                this.taskSource.setException(exception);
                return;
            }
        }
    }

}
