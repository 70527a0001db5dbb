/*
 * Adapts a user OnCanceledListener to a task's completion callback. onComplete acts only when the
 * task ended canceled, and it posts the call to the given executor. Inside the posted job, under
 * the lock, a BaseTaskImpl is unregistered from the active task manager before the listener runs.
 * cancel() clears the listener under the same lock, so a job that runs afterwards does nothing.
 */
package com.huawei.agconnect.cloud.storage.internal.common.basetask;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.CompleteListener;
import com.huawei.hmf.tasks.OnCanceledListener;

import java.util.concurrent.Executor;

/**
 * Task cancel监听器
 */
public class CancelExecuteResult<TResult> implements CompleteListener<TResult> {
    private final Object lock = new Object();
    private OnCanceledListener cancelListener;
    private Executor executor;

    public CancelExecuteResult(Executor executor, OnCanceledListener cancelListener) {
        this.cancelListener = cancelListener;
        this.executor = executor;
    }

    @Override
    public void cancel() {
        // Because the listener is called while this lock is held, cancel() waits for a callback
        // that is already running to return.
        synchronized (this.lock) {
            this.cancelListener = null;
        }
    }

    /**
     * task执行完成回调当前方法，在此去回调客户的cancel监听器
     *
     * @param completedTask 已执行的task
     */
    @Override
    public final void onComplete(Task<TResult> completedTask) {
        if (!completedTask.isCanceled()) {
            return;
        }
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (CancelExecuteResult.this.lock) {
                    if (CancelExecuteResult.this.cancelListener == null) {
                        return;
                    }
                    if (completedTask instanceof BaseTaskImpl) {
                        StorageTask task = (StorageTask<?>) completedTask;
                        AgcActiveTaskManager.getInstance().unRegister(task);
                    }
                    CancelExecuteResult.this.cancelListener.onCanceled();
                }
            }
        });
    }
}
