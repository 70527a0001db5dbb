/*
 * Adapts a user OnPausedListener to task callbacks. When a StorageTask is paused at the moment
 * onComplete is called, a job is posted to the executor that hands the listener the task's state.
 * Unlike the success, failure, complete and cancel adapters in this package, it does not
 * unregister the task.
 */
package com.huawei.agconnect.cloud.storage.internal.common.basetask;

import com.huawei.agconnect.cloud.storage.core.OnPausedListener;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.CompleteListener;

import java.util.concurrent.Executor;

/**
 * Task pause监听器适配器
 */
public class PauseExecuteResult<TResult> implements CompleteListener<TResult> {
    private final Object lock = new Object();
    Executor executor;
    private OnPausedListener<TResult> pausedListener;

    public PauseExecuteResult(Executor executor, OnPausedListener onPausedListener) {
        this.pausedListener = onPausedListener;
        this.executor = executor;
    }

    @Override
    public void cancel() {
        synchronized (this.lock) {
            this.pausedListener = null;
        }
    }

    @Override
    public final void onComplete(Task<TResult> task) {
        if (task instanceof StorageTask && ((StorageTask<?>) task).isPaused()) {
            this.executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Read once under the lock, so a listener cleared by cancel() before this check
                    // is skipped; the state is read when the runnable executes, not when it was
                    // posted.
                    OnPausedListener<TResult> listener;
                    synchronized (lock) {
                        // The listener is invoked outside the lock, so cancel() does not wait for
                        // a running callback. A listener read just before cancel() may still be
                        // called.
                        listener = pausedListener;
                    }
                    if (listener != null) {
                        ((OnPausedListener) listener).onPaused(((StorageTask) task).getTimePointState());
                    }
                }
            });
        }
    }
}
