/*
 * Sends one HTTP DELETE for the object a StorageReference points to and completes the task source
 * with null when the request succeeds. The request URL is set in the constructor from the
 * reference's storage URI. createHttpRequestClient wraps it in an HttpDeleteRequest, and
 * scheduleRun makes the call.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.HttpDeleteRequest;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestBuilder;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestClient;
import com.huawei.agconnect.cloud.storage.core.net.config.ClientCallConfig;
import com.huawei.agconnect.cloud.storage.core.net.config.ReferenceConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.common.basetask.BaseTaskRunnable;

import com.huawei.hmf.tasks.ResultTaskSource;

/**
 * Delete File Task
 *
 */
public class DeleteFileTask extends BaseTaskRunnable<Void> {
    private static final String TAG = "DeleteFileTask";

    private HttpRequestBuilder builder;

    /**
     * Constructor
     *
     * @param storageReference storageReference
     * @param factory factory
     * @param taskSource taskSource
     */
    public DeleteFileTask(StorageReference storageReference, HttpURLConnectionFactory factory,
                          ResultTaskSource<Void> taskSource) {
        super(storageReference, factory, taskSource);
        // The request URL is resolved once here and reused by every client this task creates.
        builder = requestBuilder.setUrl(ReferenceConfig.getInstance()
            .getRequestUrl(storageReference, storageReference.getStorageUri())).build();
    }

    @Override
    public HttpRequestClient createHttpRequestClient() {
        return new HttpDeleteRequest(factory, builder);
    }

    @Override
    public boolean scheduleRun(HttpRequestClient httpRequestClient, ClientCallConfig config) {
        // Returns true only after completing taskSource. On failure it logs the error code and
        // returns false without completing the task source. The client is disconnected in finally
        // whatever the outcome.
        try {
            httpRequestClient.call(config);
            // The trace id is recorded before the success check, so it is kept for failed requests
            // as well.
            requestId = httpRequestClient.getTraceId();
            if (httpRequestClient.isSuccess()) {
                httpRequestClient.completeTask(taskSource, null);
                return true;
            } else {
                Log.e(TAG, "request failed. code:" + httpRequestClient.getErrorCode());
            }
        } finally {
            disConnectClient(httpRequestClient);
        }
        return false;
    }

}
