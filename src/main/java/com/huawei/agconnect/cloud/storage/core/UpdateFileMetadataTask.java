/*
 * Sends a metadata update for a storage reference and turns the server's JSON reply into the
 * FileMetadata that completes the task source. The inherited runnable obtains the request from
 * createHttpRequestClient and runs it through scheduleRun. scheduleRun returns true once the task
 * source has an outcome, whether a result, an empty-reply error or a parse error. It returns false
 * only for an unsuccessful request, leaving that case to the base class.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.HttpMetadataRequest;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestBuilder;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestClient;
import com.huawei.agconnect.cloud.storage.core.net.config.ClientCallConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.common.basetask.BaseTaskRunnable;
import com.huawei.agconnect.cloud.storage.internal.common.utils.StringUtil;

import com.huawei.hmf.tasks.ResultTaskSource;

import org.json.JSONException;

public class UpdateFileMetadataTask extends BaseTaskRunnable<FileMetadata> {
    private static final String TAG = "UpdateFileMetadataTask";

    private FileMetadata metadata;

    private FileMetadata srcMetadata;

    private HttpRequestBuilder builder;

    public UpdateFileMetadataTask(StorageReference ref, HttpURLConnectionFactory factory, FileMetadata metadata,
        ResultTaskSource<FileMetadata> taskSource) {
        super(ref, factory, taskSource);
        // Built from the inherited requestBuilder with this reference's request config.
        this.builder = requestBuilder.setRequestConfig(referenceConfig.create(ref, ref.getStorageUri())).build();
        // srcMetadata is what gets sent; the metadata field later holds the parsed reply.
        this.srcMetadata = metadata;
    }

    @Override
    public HttpRequestClient createHttpRequestClient() {
        return new HttpMetadataRequest(factory, builder, srcMetadata);
    }

    @Override
    public boolean scheduleRun(HttpRequestClient client, ClientCallConfig config) {
        try {
            client.call(config);
            requestId = client.getTraceId();
            if (client.isSuccess()) {
                client.receiveResponse();
                // An empty body fails the task with error 11013 but still returns true, since the
                // outcome is settled.
                if (StringUtil.isEmpty(client.getResponseText())) {
                    Log.e(TAG, "empty response.");
                    taskSource.setException(StorageException.fromErrorAndRequestId(11013,
                            requestId));
                    return true;
                }
                try {
                    metadata = new FileMetadata.Builder(reference, client.getResponseText()).build();
                    if (taskSource != null) {
                        // Completion goes through the client rather than setting the result
                        // directly.
                        client.completeTask(taskSource, metadata);
                    }
                    return true;
                } catch (JSONException e) {
                    Log.e(TAG, "failed to parse text");
                    taskSource.setException(StorageException.fromException(e));
                    return true;
                }
            } else {
                Log.e(TAG, "request failed. code:" + client.getErrorCode());
                return false;
            }
        } finally {
            // Disconnects on every path, including an exception thrown by call.
            disConnectClient(client);
        }
    }

}
