/*
 * Stand-in for the storage SDK's download-to-file task (not served here): reads an object from the storage
 * server with HTTP GET into a local file, from the bytes the file already holds on. Pause and cancel stop the
 * transfer; resume goes on from the bytes written.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;

import com.huawei.agconnect.cloud.storage.core.net.HttpDownloadRequest;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestBuilder;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestClient;
import com.huawei.agconnect.cloud.storage.core.net.config.ClientCallConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.common.executors.StorageTaskExecutors;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadTask extends StorageTask<DownloadTask.DownloadResult> {
    private final HttpURLConnectionFactory factory;
    private final Uri destUri;
    private final String token;
    private final HttpRequestBuilder builder;

    private volatile long bytesWritten;
    /** 0, or the state asked for by pause (2) or cancel (16). */
    private volatile int stopRequest;

    public DownloadTask(StorageReference ref, HttpURLConnectionFactory factory, Uri destUri, long alreadyWritten,
        String token) {
        this.reference = ref;
        this.factory = factory;
        this.destUri = destUri;
        this.bytesWritten = alreadyWritten;
        this.token = token;
        this.retryTimes = ref.getStorage().getRetryTimes();
        this.builder = new HttpRequestBuilder.Builder(ref.getAGConnectInstance().getContext())
            .setRequestTimeout((int) ref.getStorage().getMaxRequestTimeout())
            .setDownloadTimeout((int) ref.getStorage().getMaxDownloadTimeout())
            .setRequestConfig(referenceConfig.create(ref, ref.getStorageUri())).build();
    }

    @Override
    public void schedule() {
        StorageTaskExecutors.getInstance().execute(getRunnable());
    }

    @Override
    public void run() {
        setInProgress();
        HttpRequestClient client = new HttpDownloadRequest(factory, builder, bytesWritten, token);
        try {
            client.call(new ClientCallConfig(reference, retryTimes));
            if (!client.isSuccess()) {
                setException(StorageException.fromHttpCodeAndRequestId(client.getStatusCode(), client.getErrorCode(),
                    client.getTraceId()));
                return;
            }
            // 206 continues the file; a whole object (200) replaces it.
            boolean append = client.getStatusCode() == 206;
            if (!append) {
                bytesWritten = 0;
            }
            try (InputStream in = client.getStream(); OutputStream out = new FileOutputStream(destUri.getPath(), append)) {
                byte[] buffer = new byte[8192];
                for (int n; stopRequest == 0 && (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    bytesWritten += n;
                }
            }
            if (stopRequest == 2) {
                setInPaused();
            } else if (stopRequest == 0) {
                setInSucceed();
            }
        } catch (IOException e) {
            setException(StorageException.fromException(e));
        } finally {
            client.disconnect();
        }
    }

    @Override
    public void resetState() {
        stopRequest = 0;
    }

    @Override
    public void onPaused() {
        stopRequest = 2;
    }

    @Override
    public void onCanceled() {
        stopRequest = 16;
    }

    @Override
    public DownloadResult timePointStateImpl() {
        return new DownloadResult();
    }

    public class DownloadResult extends TimePointStateBase {
        DownloadResult() {
            super(null);
        }
    }
}
