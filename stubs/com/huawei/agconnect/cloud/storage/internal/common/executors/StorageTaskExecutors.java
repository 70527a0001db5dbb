/*
 * Stand-in for the storage SDK's task executor (not served here): one pool of background threads for the
 * storage tasks.
 */
package com.huawei.agconnect.cloud.storage.internal.common.executors;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StorageTaskExecutors {
    private static final StorageTaskExecutors INSTANCE = new StorageTaskExecutors();

    private final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "AGCStorageTask");
        thread.setDaemon(true);
        return thread;
    });

    private StorageTaskExecutors() {
    }

    public static StorageTaskExecutors getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    /** The executor itself. */
    public Executor getExecutor() {
        return executor;
    }
}
