/*
 * Stand-in for the storage SDK's metadata task (not served here): asks the storage server for an object's
 * metadata.
 */
package com.huawei.agconnect.cloud.storage.core;

import com.huawei.agconnect.cloud.storage.core.net.HttpMetadataRequest;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestBuilder;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestClient;
import com.huawei.agconnect.cloud.storage.core.net.config.ClientCallConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.common.basetask.BaseTaskRunnable;
import com.huawei.hmf.tasks.ResultTaskSource;

import org.json.JSONException;

public class GetFileMetadataTask extends BaseTaskRunnable<FileMetadata> {
    private final HttpRequestBuilder builder;

    public GetFileMetadataTask(StorageReference ref, HttpURLConnectionFactory factory,
        ResultTaskSource<FileMetadata> taskSource) {
        super(ref, factory, taskSource);
        this.builder = requestBuilder.setRequestConfig(referenceConfig.create(ref, ref.getStorageUri())).build();
    }

    @Override
    public HttpRequestClient createHttpRequestClient() {
        return new HttpMetadataRequest(factory, builder, null);
    }

    /** False when the server did not answer with the metadata, so that run() tries again or fails. */
    @Override
    public boolean scheduleRun(HttpRequestClient client, ClientCallConfig config) {
        try {
            client.call(config);
            requestId = client.getTraceId();
            if (!client.isSuccess()) {
                return false;
            }
            client.receiveResponse();
            client.completeTask(taskSource, new FileMetadata.Builder(reference, client.getResponseText()).build());
        } catch (JSONException e) {
            taskSource.setException(StorageException.fromException(e));
        } finally {
            disConnectClient(client);
        }
        return true;
    }
}
