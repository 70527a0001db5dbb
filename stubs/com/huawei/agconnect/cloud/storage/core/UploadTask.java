/*
 * Stand-in for the storage SDK's upload task (not served here): sends a local file or bytes to the storage
 * server with one HTTP PUT, reporting progress at most every 100 ms. Pause and cancel stop the transfer;
 * resume sends it again. alreadyExistBytes are taken as already on the server: the rest is sent after them.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;

import com.huawei.agconnect.cloud.storage.core.net.HttpRequestBuilder;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestClient;
import com.huawei.agconnect.cloud.storage.core.net.config.ClientCallConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.common.executors.StorageTaskExecutors;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * In this stub an upload is one HTTP PUT through an anonymous HttpRequestClient run on
 * StorageTaskExecutors: run skips startOffset bytes of the source, and write streams the rest,
 * reporting progress once 100 ms have passed or the last byte is sent. Pause and cancel only set
 * stopRequest, which makes write throw; call logs that, run then marks a pause, and sets no state
 * for a cancel.
 */
public class UploadTask extends StorageTask<UploadTask.UploadResult> {
    private final HttpURLConnectionFactory factory;
    private final FileMetadata metadata;
    private final byte[] bytes;
    private final Uri sourceUri;
    private final long startOffset;
    private final HttpRequestBuilder builder;

    private volatile long bytesTransferred;
    private volatile long totalBytes = -1;
    /** 0, or the state asked for by pause (2) or cancel (16). */
    private volatile int stopRequest;
    private long progressTime;

    public UploadTask(StorageReference ref, HttpURLConnectionFactory factory, FileMetadata metadata, byte[] bytes,
        Long alreadyExistBytes) {
        this(ref, factory, metadata, bytes, null, alreadyExistBytes);
    }

    public UploadTask(StorageReference ref, HttpURLConnectionFactory factory, FileMetadata metadata, Uri sourceUri,
        Long alreadyExistBytes) {
        this(ref, factory, metadata, null, sourceUri, alreadyExistBytes);
    }

    private UploadTask(StorageReference ref, HttpURLConnectionFactory factory, FileMetadata metadata, byte[] bytes,
        Uri sourceUri, Long alreadyExistBytes) {
        this.reference = ref;
        this.factory = factory;
        this.metadata = metadata;
        this.bytes = bytes;
        this.sourceUri = sourceUri;
        // A null or non-positive alreadyExistBytes becomes 0, so the whole source is sent.
        this.startOffset = alreadyExistBytes != null && alreadyExistBytes > 0 ? alreadyExistBytes : 0;
        this.retryTimes = ref.getStorage().getRetryTimes();
        this.builder = new HttpRequestBuilder.Builder(ref.getAGConnectInstance().getContext())
            .setRequestTimeout((int) ref.getStorage().getMaxRequestTimeout())
            .setDownloadTimeout((int) ref.getStorage().getMaxUploadTimeout())
            .setRequestConfig(referenceConfig.create(ref, ref.getStorageUri())).build();
    }

    @Override
    public void schedule() {
        StorageTaskExecutors.getInstance().execute(getRunnable());
    }

    @Override
    public void run() {
        bytesTransferred = startOffset;
        HttpRequestClient client = null;
        try (InputStream source = openSource()) {
            setInProgress();
            for (long skip = startOffset; skip > 0; ) {
                skip -= source.skip(skip);
            }
            client = new HttpRequestClient(factory, builder) {
                @Override
                protected String method() {
                    return "PUT";
                }

                @Override
                protected void send(HttpURLConnection connection) throws IOException {
                    write(connection, source);
                }
            };
            client.call(new ClientCallConfig(reference, retryTimes));
            if (stopRequest == 2) {
                setInPaused();
            } else if (stopRequest == 0 && client.isSuccess()) {
                setInSucceed();
            } else if (stopRequest == 0) {
                setException(StorageException.fromHttpCodeAndRequestId(client.getStatusCode(), client.getErrorCode(),
                    client.getTraceId()));
            }
        } catch (IOException e) {
            setException(StorageException.fromException(e));
        } finally {
            if (client != null) {
                client.disconnect();
            }
        }
    }

    private InputStream openSource() throws IOException {
        if (bytes != null) {
            totalBytes = bytes.length;
            return new ByteArrayInputStream(bytes);
        }
        if (sourceUri == null) {
            throw new FileNotFoundException("no file to upload");
        }
        File file = new File(sourceUri.getPath());
        InputStream in = new FileInputStream(file);
        totalBytes = file.length();
        return in;
    }

    private void write(HttpURLConnection connection, InputStream source) throws IOException {
        connection.setDoOutput(true);
        // Example: for a 1000-byte file with 400 bytes already on the server, 600 bytes are sent
        // with Content-Range bytes 400-999/1000, which LocalStorageServer.put joins to the 400
        // bytes it keeps.
        connection.setFixedLengthStreamingMode(totalBytes - startOffset);
        if (startOffset > 0) {
            connection.setRequestProperty("Content-Range",
                "bytes " + startOffset + "-" + (totalBytes - 1) + "/" + totalBytes);
        }
        if (metadata != null) {
            connection.setRequestProperty("X-Metadata", Uri.encode(metadata.toString()));
        }
        try (OutputStream out = connection.getOutputStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = source.read(buffer)) != -1; ) {
                if (stopRequest != 0) {
                    throw new IOException("upload stopped");
                }
                out.write(buffer, 0, n);
                bytesTransferred += n;
                if (stopRequest == 0
                    && (System.currentTimeMillis() - progressTime >= 100 || bytesTransferred == totalBytes)) {
                    progressTime = System.currentTimeMillis();
                    setInProgress();
                }
            }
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
    public UploadResult timePointStateImpl() {
        return new UploadResult();
    }

    public class UploadResult extends TimePointStateBase {
        private final long bytesTransferred;
        private final long totalByteCount;

        UploadResult() {
            super(null);
            this.bytesTransferred = UploadTask.this.bytesTransferred;
            this.totalByteCount = totalBytes;
        }

        public long getBytesTransferred() {
            return bytesTransferred;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
