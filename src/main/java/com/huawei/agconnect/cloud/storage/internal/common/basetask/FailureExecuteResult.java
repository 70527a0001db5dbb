/*
 * Adapts a user OnFailureListener to a task's completion callback, acting only when the task
 * carries an exception and posting the work to the given executor. For a BaseTaskImpl, the posted
 * job calls the listener only if the task is not canceled, then unregisters the task from the
 * active task manager. Other tasks get onFailure with no further check. cancel() clears the
 * listener under the lock that guards each callback.
 */
package com.huawei.agconnect.cloud.storage.internal.common.basetask;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.CompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;

import java.util.concurrent.Executor;

/**
 * Task failure监听器
 */
public class FailureExecuteResult<TResult> implements CompleteListener<TResult> {
    private final Object lock = new Object();
    private OnFailureListener failureListener;
    private Executor executor;

    public FailureExecuteResult(Executor executor, OnFailureListener failureListener) {
        this.failureListener = failureListener;
        this.executor = executor;
    }

    @Override
    public void cancel() {
        synchronized (this.lock) {
            this.failureListener = null;
        }
    }

    /**
     * task执行完成回调当前方法，在此去回调客户的failure监听器
     *
     * @param completedTask 已执行的task
     */
    @Override
    public final void onComplete(Task<TResult> completedTask) {
        if (completedTask.getException() == null) {
            return;
        }
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (FailureExecuteResult.this.lock) {
                    if (FailureExecuteResult.this.failureListener == null) {
                        return;
                    }
                    if (completedTask instanceof BaseTaskImpl) {
                        StorageTask task = (StorageTask<?>) completedTask;
                        // Cancellation and the exception are read again when the job runs, not
                        // when it was posted. A task canceled in between gets no failure call but
                        // is still unregistered.
                        if (!task.isCanceled() && completedTask.getException() != null) {
                            FailureExecuteResult.this.failureListener.onFailure(completedTask.getException());
                        }
                        AgcActiveTaskManager.getInstance().unRegister(task);
                    } else {
                        FailureExecuteResult.this.failureListener.onFailure(completedTask.getException());
                    }
                }
            }
        });
    }
}
