/*
 * Streams a stored object's bytes as an InputStream, resuming from a byte offset when a connection
 * fails. run() issues a ranged HttpDownloadRequest from the current offset. On a successful
 * response, writeToStream wraps the response in a StreamProgressWrapper behind a
 * BufferedInputStream. With a StreamHandler set, the handler reads the stream on the task thread,
 * and run then retries until the offset reaches the size reported by the first response. Without
 * one, the task succeeds at once and the caller reads through StreamDownloadResult.getStream().
 * The wrapper reports each read back to recordDownloadedBytes, which advances the shared offset
 * that the next request resumes from.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.HttpDownloadRequest;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestBuilder;
import com.huawei.agconnect.cloud.storage.core.net.HttpRequestClient;
import com.huawei.agconnect.cloud.storage.core.net.config.ClientCallConfig;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.common.detection.PreDetection;
import com.huawei.agconnect.cloud.storage.internal.common.executors.StorageTaskExecutors;

import androidx.annotation.NonNull;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;

public class StreamDownloadTask extends StorageTask<StreamDownloadTask.StreamDownloadResult> {
    private static final String TAG = "StreamDownloadTask";

    /**
     * Buffered stream over the current attempt's wrapper; a new one is made on every successful
     * attempt and is what the handler and StreamDownloadResult.getStream() see.
     */
    private InputStream inputStream;

    /**
     * Starting position plus every byte the wrapper has counted; each new request starts here and
     * results report it as bytes transferred.
     */
    private long offset;

    /**
     * Stays -1 until a successful response is opened; it is taken only from that first response's
     * content length and never overwritten.
     */
    private long fileSize;

    /**
     * Time of the last progress notification, used to throttle setInProgress calls.
     */
    private long time;

    private String token;

    /**
     * ETag seen on the previous connection, compared with the next one to detect a changed file.
     */
    private String mETagCheck = null;

    private String requestId; // 当前请求的requestId

    /**
     * When true the response connection is left open for the caller and run stops after the first
     * attempt.
     */
    private boolean withoutStreamHandler = false;

    private HttpRequestBuilder builder;

    private StreamHandler streamHandler;

    private HttpURLConnectionFactory factory;

    /**
     * Zero from the token constructor; a positive value makes run build the size-bounded request
     * and also ends the retry loop once offset equals it.
     */
    private long maxDownloadSize;

    public StreamDownloadTask(StorageReference ref, HttpURLConnectionFactory factory, Long startOffset,
        String token) {
        Context context = ref.getAGConnectInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        this.reference = ref;
        this.factory = factory;
        this.fileSize = -1;
        // A null or negative start such as -5 becomes 0.
        this.offset = (startOffset != null && startOffset >= 0) ? startOffset : 0;
        this.token = token;
        this.builder = new HttpRequestBuilder.Builder(context)
            .setRequestTimeout((int) ref.getStorage().getMaxRequestTimeout())
            .setDownloadTimeout((int) ref.getStorage().getMaxDownloadTimeout()).enableRetry(true)
            .setRequestConfig(referenceConfig.create(ref, ref.getStorageUri())).build();
        // Seeds the ClientCallConfig that run decrements on each retry.
        this.retryTimes = ref.getStorage().getRetryTimes();
        this.maxDownloadSize = 0;
    }

    public StreamDownloadTask(StorageReference ref, HttpURLConnectionFactory factory, Long offset,
        long maxDownloadSize) {
        Context context = ref.getAGConnectInstance().getContext();
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        this.reference = ref;
        this.factory = factory;
        this.fileSize = -1;
        this.offset = (offset != null && offset >= 0) ? offset : 0;
        // No token here, so run relies on a positive maxDownloadSize to pick the bounded request.
        this.token = null;
        this.builder = new HttpRequestBuilder.Builder(context)
            .setRequestTimeout((int) ref.getStorage().getMaxRequestTimeout())
            .setDownloadTimeout((int) ref.getStorage().getMaxDownloadTimeout()).enableRetry(true)
            .setRequestConfig(referenceConfig.create(ref, ref.getStorageUri())).build();
        this.retryTimes = ref.getStorage().getRetryTimes();
        this.maxDownloadSize = maxDownloadSize;
    }

    @Override
    public StreamDownloadResult timePointStateImpl() {
        // Snapshot of the exception and offset at the moment of the call.
        return new StreamDownloadResult(getException(), offset);
    }

    private InputStream constructDownloadStream(HttpRequestClient client) throws IOException {
        String serverETag = client.getHeaderValueByKey("ETag");
        // A differing non-empty ETag records a 409 exception, but the stream is still returned and
        // reading continues.
        if (!TextUtils.isEmpty(serverETag) && mETagCheck != null && !mETagCheck.equals(serverETag)) {
            Log.e(TAG, "The file on the server been changed.");
            setException(StorageException.fromHttpCodeAndRequestId(409, 0, requestId));
        }
        // Stored even when empty, so the next reconnect compares against the latest value.
        this.mETagCheck = serverETag;
        if (fileSize == -1) {
            fileSize = client.getContentLength();
        }
        return client.getStream();
    }

    private void writeToStream(final HttpRequestClient client) {
        // The connection is opened lazily; after a read error the wrapper calls this again, asking
        // the same client for its stream.
        StreamProgressWrapper streamProgressWrapper = new StreamProgressWrapper(new Callable<InputStream>() {
            @Override
            public InputStream call() throws IOException {
                return constructDownloadStream(client);
            }
        }, this);
        inputStream = new BufferedInputStream(streamProgressWrapper);
        // Restarts the 100 ms progress throttle for this attempt.
        time = System.currentTimeMillis();
        try {
            // Opens the stream now so connection errors surface here; on failure
            // withoutStreamHandler keeps its previous value.
            streamProgressWrapper.ensureStream();
        } catch (IOException e) {
            Log.e(TAG, "Initial opening of Stream failed", e);
            setException(e);
            return;
        }
        if (streamHandler == null) {
            // 没有数据处理器则不需要主动读流，在结果获取时会自己读流
            withoutStreamHandler = true;
            // Succeeds before any byte is read; progress then arrives only as the caller reads.
            setInSucceed();
        } else {
            withoutStreamHandler = false;
            try {
                // Blocks the task thread until the handler returns; the snapshot passed carries
                // the offset from before reading.
                streamHandler.readStream(timePointState(), inputStream);
            } catch (Exception e) {
                Log.e(TAG, "Exception occurred calling readStream.", e);
                setException(e);
            }
        }
    }

    @Override
    public StorageReference getStorage() {
        return reference;
    }

    @Override
    public void onCanceled() {
        setException(StorageException.fromErrorAndRequestId(11010, requestId));
    }

    @Override
    public void onProgress() {
    }

    @Override
    public boolean pause() {
        // Pausing and resuming are rejected because progress lives only in the open connection and
        // the offset.
        throw new UnsupportedOperationException("this operation is not supported on StreamDownloadTask.");
    }

    /**
     * The argument is a byte delta, not a position. Example: a throttle stamp of 1000 ms and a
     * read at 1050 ms notify only if offset now equals fileSize.
     */
    public void recordDownloadedBytes(long offset) {
        this.offset += offset;
        if (System.currentTimeMillis() - time >= 100 || this.offset == this.fileSize) {
            time = System.currentTimeMillis();
            setInProgress();
        }
    }

    @Override
    public boolean resume() {
        throw new UnsupportedOperationException("this operation is not supported on StreamDownloadTask.");
    }

    @Override
    public void run() {
        // Retry budget shared across attempts; client.call receives the same config.
        ClientCallConfig clientCallConfig = new ClientCallConfig(reference, retryTimes);
        HttpRequestClient client;
        while (true) {
            // A positive maxDownloadSize selects the size-bounded request; otherwise the token is
            // used. Each attempt starts at the current offset.
            if (maxDownloadSize > 0) {
                client = new HttpDownloadRequest(factory, builder, offset, maxDownloadSize);
            } else {
                client = new HttpDownloadRequest(factory, builder, offset, token);
            }
            try {
                client.call(clientCallConfig);
                requestId = client.getTraceId();
                if (client.isSuccess()) {
                    writeToStream(client);
                    // A cancel ends the loop without marking success.
                    if (isCanceled()) {
                        Log.i(TAG, "download task run isCanceled");
                        break;
                    }
                } else {
                    Log.e(TAG, "request failed. code:" + client.getErrorCode());
                    // These codes, or a budget of one or fewer, are final and are reported without
                    // another attempt.
                    if (client.getErrorCode() == 131017
                        || client.getStatusCode() == 429
                        || client.getStatusCode() == 404
                        || clientCallConfig.retryCount <= 1) {
                        setException(StorageException.fromHttpCodeAndRequestId(
                                client.getStatusCode(), client.getErrorCode(), requestId));
                        break;
                    }
                    if (fileSize == -1) {
                        // Nothing received yet: try again instead of treating the unknown size as done.
                        clientCallConfig.retryCount--;
                        continue;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "failed to output stream");
                // If some data already arrived, the loop falls through to the offset check and
                // resumes from the current offset.
                if (fileSize == -1) {
                    setException(e);
                    break;
                }
            } finally {
                // Without a handler the connection must stay open because the caller has not read
                // the stream yet.
                if (!withoutStreamHandler) {
                    client.disconnect();
                }
            }
            if (withoutStreamHandler) {
                break;
            }
            Log.e("[AGC CloudStorage Demo]", String.format("offset=%s, fileSize=%s, maxDownloadSize=%s",
                offset, fileSize, maxDownloadSize));
            // Example: fileSize 1000 and offset 600 after a broken read cost one retry and resume
            // at 600. With maxDownloadSize 500, offset 500 and no exception, the task succeeds
            // even though offset is below fileSize.
            if (offset < fileSize && !(maxDownloadSize > 0 && offset == maxDownloadSize && getException() == null)) {
                clientCallConfig.retryCount--;
            } else {
                setInSucceed();
                break;
            }
            // An exhausted budget ends the loop without success or a new exception.
            if (clientCallConfig.retryCount <= 0) {
                break;
            }
        }
    }

    @Override
    public void schedule() {
        StorageTaskExecutors.getInstance().execute(getRunnable());
    }

    public long getTotalBytes() {
        return fileSize;
    }

    /**
     * Must be set before the task runs, because writeToStream reads the field when the stream
     * opens.
     */
    public StreamDownloadTask setStreamHandler(@NonNull StreamDownloadTask.StreamHandler streamHandler) {
        PreDetection.checkNotNull(streamHandler, "StreamHandler must not null!");
        this.streamHandler = streamHandler;
        return this;
    }

    public interface StreamHandler {
        void readStream(StreamDownloadResult result, InputStream stream) throws IOException;
    }

    /**
     * Inner instance class: getStream and getTotalByteCount read the task's live fields, while
     * bytesDownloaded is fixed at construction.
     */
    public class StreamDownloadResult extends TimePointStateBase {
        private final long bytesDownloaded;
        
        public StreamDownloadResult(Exception exception, long bytesDownloaded) {
            super(exception);
            this.bytesDownloaded = bytesDownloaded;
        }

        public long getBytesTransferred() {
            return bytesDownloaded;
        }

        public InputStream getStream() {
            return inputStream;
        }

        public long getTotalByteCount() {
            return getTotalBytes();
        }
    }

    /**
     * Adds reconnect-on-error and byte counting to the lazily opened response stream; read() and
     * read(byte[], int, int) both go through ensureStream before each attempt.
     */
    public static class StreamProgressWrapper extends InputStream {
        private StreamDownloadTask mTask;

        private IOException mException;

        private long mDownloadedBytes;

        /**
         * Downloaded count at the last retried error. It starts at 0, so an error before any byte
         * is read aborts at once.
         */
        private long mLastExceptionPosition;

        private InputStream mWrappedStream;

        private boolean mStreamClosed;

        private Callable<InputStream> mInputStreamCallable;

        public StreamProgressWrapper(Callable<InputStream> inputStreamCallable, StreamDownloadTask task) {
            this.mTask = task;
            this.mInputStreamCallable = inputStreamCallable;
        }

        private void checkCancel() throws CancelException {
            if (mTask != null && mTask.getCurrentState() == 16) {
                throw new CancelException();
            }
        }

        /**
         * Returns false to abort, after which the read methods throw the stored exception; true
         * means a stream is ready.
         */
        private boolean ensureStream() throws IOException {
            checkCancel();

            if (mException != null) {
                try {
                    if (mWrappedStream != null) {
                        mWrappedStream.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "an I/O error occurs when close stream.");
                }
                mWrappedStream = null;
                // Two errors at the same count abort. Example: errors at 0 and then at 0 abort,
                // while errors at 0 and then at 4096 reopen and record 4096.
                if (mLastExceptionPosition == mDownloadedBytes) {
                    Log.i(TAG, "exception during stream operation. Aborting.", mException);
                    return false;
                } else {
                    Log.i(TAG, "exception during stream operation. Retrying at " + mDownloadedBytes, mException);
                    mLastExceptionPosition = mDownloadedBytes;
                    mException = null;
                }
            }
            if (mStreamClosed) {
                throw new IOException("stream be closed, can not perform operation ");
            }
            if (mWrappedStream == null) {
                try {
                    // Any failure from the callable becomes an IOException carrying only its
                    // message.
                    mWrappedStream = mInputStreamCallable.call();
                } catch (Exception e) {
                    throw new IOException(e.getMessage());
                }
            }
            return true;
        }

        private void recordDownloadedBytes(long additionalBytes) {
            // 触发进度更新.
            if (mTask != null) {
                mTask.recordDownloadedBytes(additionalBytes);
            }
            // The task offset and this local count advance together, so both agree on progress.
            this.mDownloadedBytes += additionalBytes;
        }

        @Override
        public int read() throws IOException {
            while (ensureStream()) {
                try {
                    int value = mWrappedStream.read();
                    if (value != -1) {
                        recordDownloadedBytes(1);
                    }
                    return value;
                } catch (IOException e) {
                    // The failure is recorded and the loop lets ensureStream decide between
                    // reopening and aborting.
                    mException = e;
                }
            }
            throw mException;
        }

        @Override
        public int read(@NonNull byte[] b, int off, int len) throws IOException {
            int totalBytesRead = 0;
            while (ensureStream()) {
                // A zero length skips reading and returns 0 below.
                if (len > 0) {
                    try {
                        int bytesRead = mWrappedStream.read(b, off, len);
                        if (bytesRead == -1) {
                            // End of stream reports -1 only when nothing was read in this call.
                            return totalBytesRead == 0 ? -1 : totalBytesRead;
                        }
                        off += bytesRead;
                        totalBytesRead += bytesRead;
                        len -= bytesRead;
                        recordDownloadedBytes(bytesRead);
                        // A cancel returns the partial count instead of filling the buffer.
                        if (mTask != null && mTask.isCanceled()) {
                            return totalBytesRead;
                        }
                    } catch (IOException e) {
                        mException = e;
                        continue;
                    }
                }
                // Unlike a plain stream, this keeps reading until len bytes are filled, end of
                // stream, or a cancel.
                if (len == 0) {
                    return totalBytesRead;
                }
            }
            throw mException;
        }

        @Override
        public void close() throws IOException {
            if (mWrappedStream != null) {
                mWrappedStream.close();
            }
            mStreamClosed = true;
            // The cancel check runs after the stream is marked closed, so close can still throw
            // for a cancelled task.
            checkCancel();
        }
    }

}
