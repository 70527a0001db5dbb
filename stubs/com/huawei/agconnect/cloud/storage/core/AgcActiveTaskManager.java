/*
 * Stand-in for the storage SDK's register of running upload and download tasks (not served here).
 */
package com.huawei.agconnect.cloud.storage.core;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AgcActiveTaskManager {
    private static final AgcActiveTaskManager INSTANCE = new AgcActiveTaskManager();

    private final Set<StorageTask<?>> tasks = new LinkedHashSet<>();

    public static AgcActiveTaskManager getInstance() {
        return INSTANCE;
    }

    public synchronized void ensureRegistered(StorageTask<?> task) {
        tasks.add(task);
    }

    public synchronized void unRegister(StorageTask<?> task) {
        tasks.remove(task);
    }

    public List<DownloadTask> getDownloadTasksUnder(StorageReference reference) {
        return tasksUnder(reference, DownloadTask.class);
    }

    public List<UploadTask> getUploadTasksUnder(StorageReference reference) {
        return tasksUnder(reference, UploadTask.class);
    }

    /** The tasks of this type on the reference or on an object below it. */
    private synchronized <T> List<T> tasksUnder(StorageReference reference, Class<T> type) {
        String folder = reference.toString().endsWith("/") ? reference.toString() : reference + "/";
        List<T> found = new ArrayList<>();
        for (StorageTask<?> task : tasks) {
            String path = task.getStorage().toString();
            if (type.isInstance(task) && (path.equals(reference.toString()) || path.startsWith(folder))) {
                found.add(type.cast(task));
            }
        }
        return found;
    }
}
