/*
 * Stand-in for the storage SDK's listing task (not served here): asks the storage server for one page of the
 * folders and files under a reference.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;

import com.huawei.agconnect.cloud.storage.core.net.HttpRequestBuilder;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestClient;
import com.huawei.agconnect.cloud.storage.core.net.config.ClientCallConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.common.basetask.BaseTaskRunnable;
import com.huawei.hmf.tasks.ResultTaskSource;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GetObjectListTask extends BaseTaskRunnable<ListResult> {
    private final HttpRequestBuilder builder;

    public GetObjectListTask(StorageReference ref, HttpURLConnectionFactory factory,
        ResultTaskSource<ListResult> taskSource, String pageMarker, String size) {
        super(ref, factory, taskSource);
        Uri.Builder uri = ref.getStorageUri().buildUpon().appendQueryParameter("list", "").appendQueryParameter("max", size);
        if (pageMarker != null) {
            uri.appendQueryParameter("marker", pageMarker);
        }
        this.builder = requestBuilder.setUrl(referenceConfig.getRequestUrl(ref, uri.build())).build();
    }

    @Override
    public HttpRequestClient createHttpRequestClient() {
        return new HttpRequestClient(factory, builder) {
            @Override
            protected String method() {
                return "GET";
            }
        };
    }

    @Override
    public boolean scheduleRun(HttpRequestClient client, ClientCallConfig config) {
        try {
            client.call(config);
            requestId = client.getTraceId();
            if (!client.isSuccess()) {
                return false;
            }
            client.receiveResponse();
            JSONObject page = new JSONObject(client.getResponseText());
            client.completeTask(taskSource, new ListResult.Builder(references(page.getJSONArray("dirs")),
                references(page.getJSONArray("files")), page.optString("pageMarker", null)).build());
        } catch (JSONException e) {
            taskSource.setException(StorageException.fromException(e));
        } finally {
            disConnectClient(client);
        }
        return true;
    }

    /** The paths are relative to the bucket. */
    private List<StorageReference> references(JSONArray paths) throws JSONException {
        List<StorageReference> references = new ArrayList<>();
        for (int i = 0; i < paths.length(); i++) {
            references.add(reference.getRoot().child(paths.getString(i)));
        }
        return references;
    }
}
