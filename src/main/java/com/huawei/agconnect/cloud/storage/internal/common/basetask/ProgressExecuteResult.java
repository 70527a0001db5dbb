/*
 * Adapts a user OnProgressListener to task callbacks, posting a job to the executor each time
 * onComplete sees a BaseTaskImpl that is in progress. The job passes the listener the task's state
 * as read when the job runs. The task is not unregistered here.
 */
package com.huawei.agconnect.cloud.storage.internal.common.basetask;

import com.huawei.agconnect.cloud.storage.core.OnProgressListener;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.CompleteListener;

import java.util.concurrent.Executor;

/**
 * Task progress监听器适配器
 */
public class ProgressExecuteResult<TResult> implements CompleteListener<TResult> {
    private final Object lock = new Object();
    Executor executor;
    private OnProgressListener<TResult> progressListener;

    public ProgressExecuteResult(Executor executor, OnProgressListener progressListener) {
        this.executor = executor;
        this.progressListener = progressListener;
    }

    @Override
    public void cancel() {
        synchronized (this.lock) {
            this.progressListener = null;
        }
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        if (task instanceof BaseTaskImpl && ((StorageTask<?>) task).isInProgress()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    OnProgressListener<TResult> listener;
                    // The listener is copied under the lock and called outside it, so cancel()
                    // never blocks on a running callback, and a copy taken before cancel() is
                    // still called.
                    synchronized (lock) {
                        listener = progressListener;
                    }
                    if (listener != null) {
                        ((OnProgressListener) listener).onProgress(((StorageTask) task).getTimePointState());
                    }
                }
            });
        }
    }
}
