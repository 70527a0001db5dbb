package com.huawei.agconnect.cloud.storage.core;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;
import com.huawei.agconnect.cloud.storage.internal.common.detection.PreDetection;
import com.huawei.agconnect.cloud.storage.internal.common.executors.StorageTaskExecutors;
import com.huawei.agconnect.cloud.storage.internal.common.utils.FileUtil;
import com.huawei.agconnect.cloud.storage.internal.common.utils.StringUtil;
import com.huawei.agconnect.cloud.storage.internal.common.utils.UriPathUtil;

import androidx.annotation.NonNull;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.ResultTaskSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * This class is the entry point for all server actions and represents the
 * facade of storage.
 */
public class StorageReference implements Comparable<StorageReference> {

    private static final String TAG = "StorageReference";

    private final Uri storageUri;

    /**
     * Route name of the instance's route policy, fixed when the reference is built.
     */
    private String area;

    /**
     * May differ from agcStorageManagement.getAgcInstance() when the four-argument constructor is
     * used; getAGConnectInstance returns this field, while getInstance asks the management object.
     */
    private AGConnectInstance agConnectInstance;

    private AGCStorageManagement agcStorageManagement;

    /**
     * Optional; passed unchanged into every task this reference creates, and null when built by
     * the two-argument constructors.
     */
    private HttpURLConnectionFactory factory;

    public StorageReference(AGCStorageManagement agcStorage, Uri storageUri) {
        this(agcStorage, storageUri, null);
    }

    /**
     * Takes both the instance and the area from the management object, so the reference always
     * uses the storage's own instance.
     */
    public StorageReference(AGCStorageManagement agcStorageManagement, Uri storageUri, HttpURLConnectionFactory factory) {
        this.agConnectInstance = agcStorageManagement.getAgcInstance();
        this.area = agcStorageManagement.getAgcInstance().getOptions().getRoutePolicy().getRouteName();
        this.storageUri = storageUri;
        this.agcStorageManagement = agcStorageManagement;
        this.factory = factory;
    }

    public StorageReference(AGConnectInstance agConnectInstance, AGCStorageManagement agcStorageManagement, Uri storageUri) {
        this(agConnectInstance, agcStorageManagement, storageUri, null);
    }

    /**
     * Lets the caller supply an instance apart from the management object; the area is read from
     * that supplied instance.
     */
    public StorageReference(AGConnectInstance agConnectInstance, AGCStorageManagement agcStorageManagement, Uri storageUri,
                            HttpURLConnectionFactory factory) {
        this.agConnectInstance = agConnectInstance;
        this.area = agConnectInstance.getOptions().getRoutePolicy().getRouteName();
        this.storageUri = storageUri;
        this.agcStorageManagement = agcStorageManagement;
        this.factory = factory;
    }

    @Override
    public int compareTo(StorageReference otherRef) {
        // Orders by the full Uri, scheme included, while equals and hashCode look only at
        // authority and encoded path.
        return this.storageUri.compareTo(otherRef.storageUri);
    }

    @Override
    public boolean equals(Object otherObject) {
        if (!(otherObject instanceof StorageReference)) {
            return false;
        }

        StorageReference other = (StorageReference) otherObject;
        // Two references with the same authority and encoded path are equal even when they come
        // from different management objects or schemes.
        return other.toString().equals(this.toString());
    }

    /**
     * Throws IllegalStateException if the IOException is caught. The value from
     * FileUtil.getFileLength is passed to DownloadTask as the already-written byte count.
     */
    public DownloadTask getFile(Uri destUri) {
        DownloadTask downloadTask = null;
        PreDetection.checkArgument(destUri != null, "The destUri should not be null.");
        try {
            long alreadyWritten = destUri == null ? 0 : FileUtil.getFileLength(destUri.getPath());
            downloadTask = new DownloadTask(this, factory, destUri, alreadyWritten, null);
            downloadTask.start();
        } catch (IOException e) {
            Log.e(TAG, "initialization failed");
            throw new IllegalStateException("initialization failed", e);
        }
        return downloadTask;
    }

    /**
     * An existing non-empty destination is treated as a partial download; for a missing or empty
     * file the already-written count stays 0.
     */
    public DownloadTask getFile(File destFile) {
        DownloadTask downloadTask = null;
        PreDetection.checkArgument(destFile != null, "The destFile should not be null.");
        try {
            long alreadyWritten = 0;
            if (destFile.exists() && destFile.length() != 0) {
                alreadyWritten = FileUtil.getFileLength(destFile.getCanonicalPath());
            }
            // The task receives a file Uri rather than the File, matching the Uri overload.
            Uri destUri = Uri.fromFile(destFile);
            downloadTask = new DownloadTask(this, factory, destUri, alreadyWritten, null);
            downloadTask.start();
        } catch (IOException e) {
            Log.e(TAG, "initialization failed");
            throw new IllegalStateException("initialization failed", e);
        }
        return downloadTask;
    }

    public StreamDownloadTask getStream() {
        // Without a handler the caller is expected to attach one to the returned task.
        StreamDownloadTask streamDownloadTask = new StreamDownloadTask(this, factory, null, null);
        streamDownloadTask.start();
        return streamDownloadTask;
    }

    public StreamDownloadTask getStream(final StreamDownloadTask.StreamHandler streamHandler) {
        StreamDownloadTask streamDownloadTask = new StreamDownloadTask(this, factory, null, null);
        // The handler is set before start() so the task already has it when it begins running.
        streamDownloadTask.setStreamHandler(streamHandler);
        streamDownloadTask.start();
        return streamDownloadTask;
    }

    public Task<byte[]> getBytes(long maxDownloadBytes) {
        PreDetection.checkArgument(maxDownloadBytes > 0, "Maximum download bytes must be above 0.");
        final ResultTaskSource<byte[]> taskSource = new ResultTaskSource<>();
        // The limit is handed to the stream task, and the bytes are gathered by the handler below
        // rather than returned by the task itself.
        StreamDownloadTask streamDownloadTask = new StreamDownloadTask(this, factory, null, maxDownloadBytes);

        // Add a "failure" listener that passes the failure on to the external user facing task
        streamDownloadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception exception) {
                Log.e(TAG, "StreamDownloadTask failure, error: " + exception.getMessage(), exception);
                taskSource.setException(exception);
            }
        });

        streamDownloadTask.setStreamHandler(new StreamDownloadTask.StreamHandler() {
            @Override
            public void readStream(StreamDownloadTask.StreamDownloadResult result, InputStream stream) throws IOException {
                // A download error is passed straight to the returned Task and nothing is read
                // from the stream.
                if (result.getError() != null) {
                    taskSource.setException(result.getError());
                    Log.e(TAG, "Unable to read stream!", result.getError());
                    return;
                }

                try {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    // Reads in 8 KiB chunks until read returns -1; for a 20,000-byte object that
                    // is three reads of 8192, 8192 and 3616 bytes before end of stream.
                    int bufferSize = 1024 * 8;
                    byte[] data = new byte[bufferSize];
                    int bytesRead;
                    while ((bytesRead = stream.read(data, 0, data.length)) != -1) {
                        buffer.write(data, 0, bytesRead);
                    }

                    buffer.flush();
                    taskSource.setResult(buffer.toByteArray());
                } finally {
                    // The stream is closed whether or not reading succeeded; a failing close is
                    // only logged, so the result already set stands.
                    if (stream != null) {
                        try {
                            stream.close();
                        } catch (IOException e) {
                            Log.e(TAG, "Unable to close stream!", e);
                        }
                    }
                }
            }
        });
        streamDownloadTask.start();
        return taskSource.getTask();
    }

    public Task<ListResult> list(int maxResults) {
        PreDetection.checkArgument(maxResults > 0, "Maximum size must be greater than zero");
        // 1000 is also the page size listAll uses, the largest this check allows.
        PreDetection.checkArgument(maxResults <= 1000, "Maximum size must be at most 1000");
        return doListTask(maxResults, null);
    }

    public Task<ListResult> list(int maxResults, String pageMarker) {
        PreDetection.checkArgument(maxResults > 0, "Maximum size must be greater than zero");
        PreDetection.checkArgument(maxResults <= 1000, "Maximum size must be at most 1000");
        // Unlike list(int), a non-empty marker is required here; start from the first page with
        // the one-argument overload.
        PreDetection.checkNotEmpty(pageMarker, "The marker must be non-null to get next Page listResult.");
        return doListTask(maxResults, pageMarker);
    }

    public Task<ListResult> listAll() {
        final ResultTaskSource<ListResult> taskSource = new ResultTaskSource<>();

        // Shared by every page callback; the callbacks run one after another because each page is
        // requested only after the previous one finished.
        final List<StorageReference> fileList = new ArrayList<>();
        final List<StorageReference> dirList = new ArrayList<>();

        final Executor executor = StorageTaskExecutors.getInstance().getExecutor();

        // Keeps requesting pages until no page marker is returned
        doListTask(1000, null).continueWithTask(executor,
            new Continuation<ListResult, Task<Void>>() {
                @Override
                public Task<Void> then(Task<ListResult> task) {
                    if (task.isSuccessful()) {
                        ListResult listResult = task.getResult();
                        dirList.addAll(listResult.getDirList());
                        fileList.addAll(listResult.getFileList());
                        if (listResult.getPageMarker() != null) {
                            doListTask(1000, listResult.getPageMarker()).continueWithTask(executor, this);
                        } else {
                            // The combined result carries a null marker, as every page has already
                            // been fetched.
                            taskSource.setResult(new ListResult.Builder(dirList, fileList, null).build());
                        }
                    } else {
                        // A failure on any page ends the chain and discards the entries gathered
                        // so far.
                        taskSource.setException(task.getException());
                    }
                    // Returns an already-completed task so each continuation step yields a
                    // non-null Task; the real result is delivered through taskSource.
                    return getSuccessResult();
                }
            });

        return taskSource.getTask();
    }

    public UploadTask putBytes(byte[] fileBytes, FileMetadata fileMetadata) {
        return putBytes(fileBytes, fileMetadata, 0L);
    }

    /**
     * alreadyExistBytes tells the upload task how many bytes are already stored; the shorter
     * overload passes 0 to start from the beginning.
     */
    public UploadTask putBytes(byte[] fileBytes, FileMetadata fileMetadata, Long alreadyExistBytes) {
        UploadTask uploadTask = new UploadTask(this, factory, fileMetadata, fileBytes, alreadyExistBytes);
        uploadTask.start();
        return uploadTask;
    }

    public UploadTask putFile(File srcFile) {
        return putFile(srcFile, null, 0L);
    }

    public UploadTask putFile(File srcFile, FileMetadata fileMetadata) {
        return putFile(srcFile, fileMetadata, 0L);
    }

    public UploadTask putFile(File srcFile, FileMetadata fileMetadata, Long alreadyExistBytes) {
        Uri sourceUri = null;
        // Uploading requires an object location, so the root check runs before the source file is
        // looked at.
        PreDetection.checkArgument(!isStorageRoot(), "Should upload to a storage location like .getStorageReference(\"test.txt\").putFile...");
        try {
            if (srcFile != null) {
                // A canonical path ending in the separator is rejected as a directory.
                PreDetection.checkArgument(!srcFile.getCanonicalPath().endsWith(File.separator), "The srcFile must be a file not directory.");
                sourceUri = Uri.fromFile(srcFile);
            }
        } catch (IOException e) {
            // If the canonical path cannot be resolved the error is only logged; sourceUri stays
            // null and the upload task is still created and started.
            Log.e(TAG, "initialization failed");
        }

        UploadTask uploadTask = new UploadTask(this, factory, fileMetadata, sourceUri, alreadyExistBytes);
        uploadTask.start();
        return uploadTask;
    }

    public Task<FileMetadata> getFileMetadata() {
        // The runnable receives taskSource and completes it on the executor thread; the caller
        // gets its Task straight away.
        ResultTaskSource<FileMetadata> taskSource = new ResultTaskSource<>();
        GetFileMetadataTask getFileMetadataTask = new GetFileMetadataTask(this, factory, taskSource);
        StorageTaskExecutors.getInstance().execute(getFileMetadataTask);
        return taskSource.getTask();
    }

    public Task<FileMetadata> updateFileMetadata(FileMetadata fileMetadata) {
        PreDetection.checkNotNull(fileMetadata);
        // Metadata can only be changed on an object, never on the bucket root.
        PreDetection.checkArgument(!isStorageRoot(),
            "Oh, only file can be updated FileMetadata and " +
                "updateFileMetadata() don't supported at the root of bucket.");
        ResultTaskSource<FileMetadata> taskSource = new ResultTaskSource<>();
        UpdateFileMetadataTask updateFileMetadataTask = new UpdateFileMetadataTask(this, factory, fileMetadata, taskSource);
        StorageTaskExecutors.getInstance().execute(updateFileMetadataTask);
        return taskSource.getTask();
    }

    public Task<Void> delete() {
        // Deletion is refused for the bucket root, as for metadata updates.
        PreDetection.checkArgument(!isStorageRoot(),
            "Oh, only file can be deleted and delete() don't supported at the root of bucket.");
        ResultTaskSource<Void> taskSource = new ResultTaskSource<>();
        DeleteFileTask deleteFileTask = new DeleteFileTask(this, factory, taskSource);
        StorageTaskExecutors.getInstance().execute(deleteFileTask);
        return taskSource.getTask();
    }

    public Task<Uri> getDownloadUrl() {
        ResultTaskSource<Uri> taskSource = new ResultTaskSource<>();
        GetDownloadUrlTask getDownloadUrlTask = new GetDownloadUrlTask(this, factory, taskSource);
        StorageTaskExecutors.getInstance().execute(getDownloadUrlTask);
        return taskSource.getTask();
    }

    private Task<ListResult> doListTask(int maxResults, String pageMarker) {
        ResultTaskSource<ListResult> taskSource = new ResultTaskSource<>();
        // The page size travels to the listing task as a decimal string, e.g. 1000 becomes "1000".
        String size = String.valueOf(maxResults);
        StorageTaskExecutors.getInstance().execute(new GetObjectListTask(this, factory, taskSource, pageMarker, size));
        return taskSource.getTask();
    }

    private String getBucketPath() {
        // Prefix matching the path layout that getPath strips off; getParent uses it to rebuild a
        // full Uri path.
        return "/v0/" + this.getBucket();
    }

    private Task<Void> getSuccessResult() {
        ResultTaskSource<Void> taskSource = new ResultTaskSource<>();
        taskSource.setResult(null);
        return taskSource.getTask();
    }

    /**
     * The path is converted by UriPathUtil.normalizeAndEncodePath and then appended as already
     * encoded, so it is not encoded a second time. The child is built from agcStorageManagement
     * alone. Its instance therefore comes from agcStorageManagement.getAgcInstance(), and no
     * connection factory is passed on.
     */
    public StorageReference child(String path) {
        PreDetection.checkNotEmpty(path, "Object path cannot be null or empty");
        path = UriPathUtil.normalizeAndEncodePath(path);
        Uri uri = storageUri.buildUpon().appendEncodedPath(path).build();
        return new StorageReference(agcStorageManagement, uri);
    }

    public AGConnectInstance getAGConnectInstance() {
        return agConnectInstance;
    }

    public List<DownloadTask> getActiveDownloadTasks() {
        // The task manager decides which running downloads lie under this reference; this method
        // only forwards the lookup.
        return AgcActiveTaskManager.getInstance().getDownloadTasksUnder(this);
    }

    public List<UploadTask> getActiveUploadTasks() {
        return AgcActiveTaskManager.getInstance().getUploadTasksUnder(this);
    }

    public String getArea() {
        return area;
    }

    public String getBucket() {
        return agcStorageManagement.getBucketName();
    }

    @NonNull
    public AGConnectInstance getInstance() {
        // Goes through the management object, so it can return a different instance than
        // getAGConnectInstance after the four-argument constructor.
        return getStorage().getAgcInstance();
    }

    public String getName() {
        String path = getPath();
        // The root has no name, so an empty string is returned.
        if (path.trim().equals("/")) {
            return "";
        }
        int end = path.length();
        // A trailing slash marks a directory and is dropped first, so "/dir/" yields "dir" and
        // "/dir/a.txt" yields "a.txt".
        if (path.endsWith("/")) {
            path = path.substring(0, --end);
        }
        int index = path.lastIndexOf('/');
        if (index != -1) {
            path = path.substring(index + 1);
        } else {
            path = "";
        }
        return path;
    }

    public StorageReference getParent() {
        StorageReference selfRef = null;
        String path = getPath();
        // The root has no parent; null is returned for it.
        if (!TextUtils.isEmpty(path) && !path.trim().equals("/")) {
            int end = path.length();
            if (path.endsWith("/")) {
                path = path.substring(0, --end);
            }
            int index = path.lastIndexOf('/');
            if (index != -1) {
                // Keeps everything up to and including the last slash, so "/dir/a.txt" gives
                // "/dir/" and "/dir/sub/" gives "/dir/".
                path = path.substring(0, index + 1);
            } else {
                // A path with no slash left is treated as sitting directly under the root.
                path = "/";
            }
            // Only the path of the Uri is replaced, so scheme and authority carry over; with
            // bucket "b" the parent of "/dir/a.txt" gets the Uri path "/v0/b/dir/".
            Uri parent = storageUri.buildUpon().path(getBucketPath() + path).build();
            selfRef = new StorageReference(agcStorageManagement, parent);
        }
        return selfRef;
    }

    public String getPath() {
        // Strips the first three slash-separated levels; "/v0/b/dir/a.txt" gives "/dir/a.txt",
        // while "/v0/b" and "/v0/b/" both give "/".
        String path = storageUri.getPath();
        if (StringUtil.isEmpty(path)) {
            return "/";
        }

        int firstSlashIndex = path.indexOf("/");
        if (firstSlashIndex == -1) {
            return "/";
        }

        int secondSlashIndex = path.indexOf("/", firstSlashIndex + 1);
        if (secondSlashIndex == -1) {
            return "/";
        }

        int thirdSlashIndex = path.indexOf("/", secondSlashIndex + 1);
        if (thirdSlashIndex == -1) {
            return "/";
        }

        // The result keeps its leading slash and any trailing slash, so directories stay
        // recognisable to getName and getParent.
        String newPath = path.substring(thirdSlashIndex);
        if (TextUtils.isEmpty(newPath) || newPath.equals("/")) {
            return "/";
        }
        return newPath;
    }

    public StorageReference getRoot() {
        // Keeps only the first two path segments, the version prefix and the bucket, and rebuilds
        // the Uri on the same scheme and authority.
        List<String> paths = storageUri.getPathSegments();
        Uri rootUri = new Uri.Builder().scheme(storageUri.getScheme())
            .encodedAuthority(storageUri.getAuthority())
            .appendEncodedPath(paths.get(0))
            .appendEncodedPath(paths.get(1))
            .appendEncodedPath("").build();
        return new StorageReference(getStorage(), rootUri);
    }

    public AGCStorageManagement getStorage() {
        return agcStorageManagement;
    }

    public Uri getStorageUri() {
        return storageUri;
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    private boolean isStorageRoot() {
        // True when this reference's name equals the root's name (for the root both are empty),
        // when it has no parent, or when the encoded path ends in the file separator, as a
        // directory path does.
        return getRoot().getName().equals(getName()) || getParent() == null || storageUri.getEncodedPath().endsWith(File.separator);
    }

    @Override
    public String toString() {
        return "https://" + storageUri.getAuthority() + storageUri.getEncodedPath();
    }
}
