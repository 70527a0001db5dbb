/*
 * Stand-in for the storage SDK's download URL task (not served here): once the storage server confirms the
 * object exists, the URL is the object's http URL on that server.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;

import com.huawei.agconnect.cloud.storage.core.net.HttpMetadataRequest;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestBuilder;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestClient;
import com.huawei.agconnect.cloud.storage.core.net.config.ClientCallConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.common.basetask.BaseTaskRunnable;
import com.huawei.hmf.tasks.ResultTaskSource;

public class GetDownloadUrlTask extends BaseTaskRunnable<Uri> {
    private final HttpRequestBuilder builder;

    public GetDownloadUrlTask(StorageReference ref, HttpURLConnectionFactory factory, ResultTaskSource<Uri> taskSource) {
        super(ref, factory, taskSource);
        this.builder = requestBuilder.setRequestConfig(referenceConfig.create(ref, ref.getStorageUri())).build();
    }

    @Override
    public HttpRequestClient createHttpRequestClient() {
        return new HttpMetadataRequest(factory, builder, null);
    }

    @Override
    public boolean scheduleRun(HttpRequestClient client, ClientCallConfig config) {
        try {
            client.call(config);
            requestId = client.getTraceId();
            if (!client.isSuccess()) {
                return false;
            }
            client.completeTask(taskSource, Uri.parse(referenceConfig.getRequestUrl(reference, reference.getStorageUri())));
            return true;
        } finally {
            disConnectClient(client);
        }
    }
}
