/*
 * Adapts a user OnCompleteListener to a task's completion callback, forwarding any finished task,
 * whatever its outcome, through the given executor. The posted job takes the lock and returns
 * early if cancel() has cleared the listener. Otherwise it unregisters a BaseTaskImpl from the
 * active task manager and then calls the listener with the task.
 */
package com.huawei.agconnect.cloud.storage.internal.common.basetask;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.CompleteListener;
import com.huawei.hmf.tasks.OnCompleteListener;

import java.util.concurrent.Executor;

/**
 * Task complete监听器
 */
public class CompleteExecuteResult<TResult> implements CompleteListener<TResult> {
    Executor executor;
    private final Object lock = new Object();
    private OnCompleteListener<TResult> completeListener;

    public CompleteExecuteResult(Executor executor, OnCompleteListener<TResult> completeListener) {
        this.completeListener = completeListener;
        this.executor = executor;
    }

    @Override
    public void cancel() {
        // Taking the lock makes cancel() wait for a running callback, since the listener is
        // invoked with this lock held.
        synchronized (this.lock) {
            this.completeListener = null;
        }
    }

    /**
     * task执行完成回调当前方法，在此去回调客户的complete监听器
     *
     * @param completedTask 已执行的task
     */
    @Override
    public final void onComplete(Task<TResult> completedTask) {
        if (!completedTask.isComplete()) {
            return;
        }
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (CompleteExecuteResult.this.lock) {
                    // When the listener has been cleared, this adapter does not unregister the
                    // task either.
                    if (CompleteExecuteResult.this.completeListener == null) {
                        return;
                    }
                    if (completedTask instanceof BaseTaskImpl) {
                        StorageTask task = (StorageTask) completedTask;
                        AgcActiveTaskManager.getInstance().unRegister(task);
                    }
                    CompleteExecuteResult.this.completeListener.onComplete(completedTask);
                }
            }
        });
    }
}
