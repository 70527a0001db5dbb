/*
 * Adapts a user OnSuccessListener to a task's completion callback, acting only for successful
 * tasks and posting the work to the given executor. The posted job holds the lock while it checks
 * that cancel() has not cleared the listener. It then unregisters a BaseTaskImpl from the active
 * task manager and passes the task's result to the listener.
 */
package com.huawei.agconnect.cloud.storage.internal.common.basetask;

import com.huawei.agconnect.cloud.storage.core.AgcActiveTaskManager;
import com.huawei.agconnect.cloud.storage.core.StorageTask;

import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.CompleteListener;
import com.huawei.hmf.tasks.OnSuccessListener;

import java.util.concurrent.Executor;

/**
 * Task success监听器
 */
public class SuccessExecuteResult<TResult> implements CompleteListener<TResult> {
    private final Object lock = new Object();
    private OnSuccessListener<TResult> successListener;
    private Executor executor;

    public SuccessExecuteResult(Executor executor, OnSuccessListener<TResult> successListener) {
        this.successListener = successListener;
        this.executor = executor;
    }

    @Override
    public void cancel() {
        synchronized (this.lock) {
            this.successListener = null;
        }
    }

    /**
     * task执行完成回调当前方法，在此去回调客户的success监听器
     *
     * @param completedTask 已执行的task
     */
    @Override
    public final void onComplete(Task<TResult> completedTask) {
        if (!completedTask.isSuccessful()) {
            return;
        }
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (SuccessExecuteResult.this.lock) {
                    if (SuccessExecuteResult.this.successListener == null) {
                        return;
                    }
                    if (completedTask instanceof BaseTaskImpl) {
                        StorageTask task = (StorageTask<?>) completedTask;
                        AgcActiveTaskManager.getInstance().unRegister(task);
                    }
                    // getResult() is read inside the posted job, after unregistering. Holding the
                    // lock here means cancel() blocks until onSuccess returns.
                    SuccessExecuteResult.this.successListener.onSuccess(completedTask.getResult());
                }
            }
        });
    }
}
