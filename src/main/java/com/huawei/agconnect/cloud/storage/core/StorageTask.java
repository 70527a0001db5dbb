/*
 * Provides the abstract base for asynchronous storage tasks on top of BaseTaskImpl. Subclasses
 * supply schedule, run and timePointStateImpl, and this class checks listener arguments, chains
 * continuations through ResultTaskSource-backed tasks, and tracks progress as integer values in
 * currentState. start registers the task with AgcActiveTaskManager and then calls schedule, while
 * subclass code moves the state through setInProgress, setInPaused, setInSucceed or cancel. Each
 * setter fans out to the matching listener wrappers in continuations while holding lockObject, the
 * same lock timePointState takes to build a snapshot. Every continuation path here turns a
 * cancellation into a StorageException with status 11010.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.app.Activity;
import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.net.config.ReferenceConfig;
import com.huawei.agconnect.cloud.storage.internal.common.basetask.BaseTaskImpl;
import com.huawei.agconnect.cloud.storage.internal.common.basetask.CompleteExecuteResult;
import com.huawei.agconnect.cloud.storage.internal.common.basetask.PauseExecuteResult;
import com.huawei.agconnect.cloud.storage.internal.common.basetask.ProgressExecuteResult;
import com.huawei.agconnect.cloud.storage.internal.common.basetask.SuccessExecuteResult;
import com.huawei.agconnect.cloud.storage.internal.common.detection.PreDetection;

import androidx.annotation.Keep;

import com.huawei.hmf.tasks.CancellationToken;
import com.huawei.hmf.tasks.CancellationTokenSource;
import com.huawei.hmf.tasks.CompleteListener;
import com.huawei.hmf.tasks.Continuation;
import com.huawei.hmf.tasks.OnCanceledListener;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.ResultTaskSource;
import com.huawei.hmf.tasks.SuccessContinuation;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.Iterator;
import java.util.concurrent.Executor;

/**
 * 任务抽象类，只要是异步任务，均可以派生自此类。 接口简单，便于大家扩展。 正常逻辑走向为 schedule -> run -> complete，异常走向为 
 pause/cancel -> onPasued/onCanced -> complete
 */
public abstract class StorageTask<TResult extends StorageTask.ErrorResult> extends BaseTaskImpl<TResult> {
    /**
     * Log tag shared by getResult, the throwing-continuation path in successTaskImpl and the three
     * notification loops.
     */
    private static final String TAG = "StorageTask";

    /**
     * 当前任务对应的StorageReference
     */
    protected StorageReference reference;

    /**
     * 当前任务重试的次数
     */
    protected int retryTimes;

    /**
     * Reference的配置文件
     */
    protected ReferenceConfig referenceConfig = ReferenceConfig.getInstance();

    /**
     * Bound on TResult: getResult and TimePointStateBase treat a snapshot whose getError returns
     * non-null as a failure, and null as no error.
     */
    public static interface ErrorResult {
        /**
         * 获取错误信息
         * 
         * @return 错误信息
         */
        public Exception getError();
    }

    /**
     * 取消的监听事件
     */
    @Override
    public StorageTask<TResult> addOnCanceledListener(Activity activity, final OnCanceledListener listener) {
        // Each add method checks its arguments through PreDetection before delegating, so a null
        // listener or activity is rejected before anything is registered. The override returns
        // this rather than the superclass's return value, so chained calls keep the StorageTask
        // type.
        PreDetection.checkNotNull(listener);
        PreDetection.checkNotNull(activity); // 检查activity不为空
        super.addOnCanceledListener(activity, listener);
        return this;
    }

    /**
     * 完成事件监听器
     */
    @Override
    public StorageTask<TResult> addOnCompleteListener(Activity activity,
                    final OnCompleteListener<TResult> listener) {
        PreDetection.checkNotNull(activity); // 检查activity不为空
        PreDetection.checkNotNull(listener);
        super.addOnCompleteListener(activity, listener);
        return this;
    }

    /**
     * 失败事件监听器
     */
    @Override
    public StorageTask<TResult> addOnFailureListener(Activity activity,
                    final OnFailureListener listener) {
        PreDetection.checkNotNull(activity); // 检查activity不为空
        PreDetection.checkNotNull(listener);
        super.addOnFailureListener(activity, listener);
        return this;
    }

    /**
     * 暂停事件监听器
     */
    @Override
    public StorageTask<TResult> addOnPausedListener(Activity activity,
                    final OnPausedListener<TResult> listener) {
        PreDetection.checkNotNull(activity); // 检查activity不为空
        PreDetection.checkNotNull(listener);
        super.addOnPausedListener(activity, listener);
        return this;
    }

    /**
     * 进度事件监听器
     */
    @Override
    public StorageTask<TResult> addOnProgressListener(Activity activity,
                    final OnProgressListener<TResult> listener) {
        PreDetection.checkNotNull(activity); // 检查activity不为空
        PreDetection.checkNotNull(listener);
        super.addOnProgressListener(activity, listener);
        return this;
    }

    /**
     * 成功事件监听器
     */
    @Override
    public StorageTask<TResult> addOnSuccessListener(Activity activity,
                    final OnSuccessListener<TResult> listener) {
        PreDetection.checkNotNull(activity); // 检查activity不为空
        PreDetection.checkNotNull(listener);
        super.addOnSuccessListener(activity, listener);
        return this;
    }

    /**
     * 取消的监听事件
     */
    @Override
    public StorageTask<TResult> addOnCanceledListener(final OnCanceledListener listener) {
        // Same pattern without an activity or executor: only the listener is checked, and the
        // registration itself is left to BaseTaskImpl.
        PreDetection.checkNotNull(listener);
        super.addOnCanceledListener(listener);
        return this;
    }

    /**
     * 完成事件监听器
     */
    @Override
    public StorageTask<TResult> addOnCompleteListener(final OnCompleteListener<TResult> listener) {
        PreDetection.checkNotNull(listener);
        super.addOnCompleteListener(listener);
        return this;
    }

    /**
     * 失败事件监听器
     */
    @Override
    public StorageTask<TResult> addOnFailureListener(final OnFailureListener listener) {
        PreDetection.checkNotNull(listener);
        super.addOnFailureListener(listener);
        return this;
    }

    /**
     * 暂停事件监听器
     */
    @Override
    public StorageTask<TResult> addOnPausedListener(final OnPausedListener<TResult> listener) {
        PreDetection.checkNotNull(listener);
        super.addOnPausedListener(listener);
        return this;
    }

    /**
     * 进度事件监听器
     */
    @Override
    public StorageTask<TResult> addOnProgressListener(final OnProgressListener<TResult> listener) {
        PreDetection.checkNotNull(listener);
        super.addOnProgressListener(listener);
        return this;
    }

    /**
     * 成功事件监听器
     */
    @Override
    public StorageTask<TResult> addOnSuccessListener(final OnSuccessListener<TResult> listener) {
        PreDetection.checkNotNull(listener);
        super.addOnSuccessListener(listener);
        return this;
    }

    /**
     * 取消的监听事件
     */
    @Override
    public StorageTask<TResult> addOnCanceledListener(Executor executor, final OnCanceledListener listener) {
        // Executor variants check both the listener and the executor; continueWithImpl and
        // successTaskImpl register their internal listeners through these overloads.
        PreDetection.checkNotNull(listener);
        PreDetection.checkNotNull(executor);
        super.addOnCanceledListener(executor, listener);
        return this;
    }

    /**
     * 完成事件监听器
     */
    @Override
    public StorageTask<TResult> addOnCompleteListener(Executor executor,
                    final OnCompleteListener<TResult> listener) {
        PreDetection.checkNotNull(listener);
        PreDetection.checkNotNull(executor);
        super.addOnCompleteListener(executor, listener);
        return this;
    }

    /**
     * 失败事件监听器
     */
    @Override
    public StorageTask<TResult> addOnFailureListener(Executor executor,
                    final OnFailureListener listener) {
        PreDetection.checkNotNull(listener);
        PreDetection.checkNotNull(executor);
        super.addOnFailureListener(executor, listener);
        return this;
    }

    /**
     * 暂停事件监听器
     */
    @Override
    public StorageTask<TResult> addOnPausedListener(Executor executor,
                    final OnPausedListener<TResult> listener) {
        PreDetection.checkNotNull(executor);
        PreDetection.checkNotNull(listener);
        super.addOnPausedListener(executor, listener);
        return this;
    }

    /**
     * 进度事件监听器
     */
    @Override
    public StorageTask<TResult> addOnProgressListener(Executor executor,
                    final OnProgressListener<TResult> listener) {
        PreDetection.checkNotNull(executor);
        PreDetection.checkNotNull(listener);
        super.addOnProgressListener(executor, listener);
        return this;
    }

    /**
     * 成功事件监听器
     */
    @Override
    public StorageTask<TResult> addOnSuccessListener(Executor executor,
                    final OnSuccessListener<TResult> listener) {
        PreDetection.checkNotNull(executor);
        PreDetection.checkNotNull(listener);
        super.addOnSuccessListener(executor, listener);
        return this;
    }

    /**
     * 移除取消的监听事件
     */
    @Override
    public StorageTask<TResult> removeOnCanceledListener(OnCanceledListener listener) {
        // Removal passes the listener straight to the superclass with no argument check, unlike
        // the add methods above.
        super.removeOnCanceledListener(listener);
        return this;
    }

    /**
     * 移除完成事件监听器
     */
    @Override
    public StorageTask<TResult> removeOnCompleteListener(OnCompleteListener<TResult> listener) {
        super.removeOnCompleteListener(listener);
        return this;
    }

    /**
     * 移除失败事件监听器
     */
    @Override
    public StorageTask<TResult> removeOnFailureListener(OnFailureListener listener) {
        super.removeOnFailureListener(listener);
        return this;
    }

    /**
     * 移除暂停事件监听器
     */
    @Override
    public StorageTask<TResult> removeOnPausedListener(OnPausedListener<TResult> listener) {
        super.removeOnPausedListener(listener);
        return this;
    }

    /**
     * 移除进度事件监听器
     */
    @Override
    public StorageTask<TResult> removeOnProgressListener(OnProgressListener<TResult> listener) {
        super.removeOnProgressListener(listener);
        return this;
    }

    /**
     * 移除成功事件监听器
     */
    @Override
    public StorageTask<TResult> removeOnSuccessListener(OnSuccessListener<TResult> listener) {
        super.removeOnSuccessListener(listener);
        return this;
    }

    /**
     * Without an executor, the continuation runs on TaskExecutors.defaultExecutor() once this task
     * completes, whatever the outcome.
     */
    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(
                    Continuation<TResult, TContinuationResult> continuation) {
        PreDetection.checkNotNull(continuation); // 检查行为接口不为空
        return continueWithImpl(TaskExecutors.defaultExecutor(), continuation);
    }
    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWith(
                    Executor executor,
                    Continuation<TResult, TContinuationResult> continuation) {
        // Both the continuation and the executor are checked before the listener is registered.
        PreDetection.checkNotNull(continuation); // 检查行为接口不为空
        PreDetection.checkNotNull(executor);
        return continueWithImpl(executor, continuation);
    }

    /**
     * This overload hands the listener straight to BaseTaskImpl after the null check, so it does
     * not go through continueWithTaskImpl.
     */
    @Override
    public Task<TResult> continueWithTask(CompleteListener<TResult> listener) {
        PreDetection.checkNotNull(listener);
        return super.continueWithTask(listener);
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
                    Continuation<TResult, Task<TContinuationResult>> continuation) {
        // The Task-returning continuation also defaults to TaskExecutors.defaultExecutor().
        PreDetection.checkNotNull(continuation);
        return continueWithTaskImpl(TaskExecutors.defaultExecutor(), continuation);
    }

    @Override
    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
                    Executor executor,
                    Continuation<TResult, Task<TContinuationResult>> continuation) {
        PreDetection.checkNotNull(continuation);
        // Only the continuation is checked here, and the caller's executor is passed on to
        // continueWithTaskImpl as given.
        return continueWithTaskImpl(executor, continuation);
    }

    /**
     * Continue with类型为返回值是result
     */
    private <TContinuationResult> Task<TContinuationResult> continueWithImpl(Executor executor,
                    final Continuation<TResult, TContinuationResult> continuation) {
        // taskSource backs the task returned to the caller, and each branch of the completion
        // listener below settles it exactly once.
        final ResultTaskSource<TContinuationResult> taskSource = new ResultTaskSource<>();

        // The listener is registered through this class's executor overload, so it runs on the
        // given executor and goes through the same null checks as callers' listeners.
        addOnCompleteListener(executor, new OnCompleteListener<TResult>() {
            @Override
            public void onComplete(Task<TResult> task) {
                // A canceled source task skips the continuation, and the derived task fails with
                // status 11010. A failed but not canceled task still runs the continuation, which
                // can inspect the failure itself.
                if (task.isCanceled()) {
                    taskSource.setException(StorageException.fromErrorStatus(11010));
                } else {
                    try {
                        // The continuation receives StorageTask.this, not the task argument. Its
                        // return value becomes the derived result, and any exception it throws
                        // becomes the derived failure.
                        TContinuationResult contiResult = continuation.then(StorageTask.this);
                        taskSource.setResult(contiResult);
                    } catch (Exception e) {
                        taskSource.setException(e);
                    }
                }
            }
        } // onComplete callback
                        );

        return taskSource.getTask();
    }

    /**
     * Continue with类型为返回值是Task类型
     */
    private <TContinuationResult> Task<TContinuationResult> continueWithTaskImpl(Executor executor,
                    final Continuation<TResult, Task<TContinuationResult>> continuation) {
        // The token comes from a fresh CancellationTokenSource that is not kept, and is handed to
        // the ResultTaskSource constructor.
        CancellationToken token = new CancellationTokenSource().getToken();

        final ResultTaskSource<TContinuationResult> taskSource = new ResultTaskSource<>(
                        token);

        addOnCompleteListener(executor, new OnCompleteListener<TResult>() {
            // 当前任务完成以后才调用continuation
            @Override
            public void onComplete(Task<TResult> task) {
                // Unlike continueWithImpl, there is no isCanceled check, so the continuation runs
                // for success, failure and cancellation alike.
                Task<TContinuationResult> finalResult;
                try {
                    finalResult = continuation.then(StorageTask.this);
                } catch (Exception e) {
                    // An exception from the continuation fails the returned task directly, and the
                    // inner task is never waited on.
                    taskSource.setException(e);
                    return;
                }
                // Without this check, the addOnCompleteListener call below would throw a
                // NullPointerException inside the callback and taskSource would never be settled.
                if (finalResult == null) {
                    taskSource.setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                // 如果continuation正常返回值，也需要加取消，成功，失败等监听事件
                finalResult.addOnCompleteListener(new OnCompleteListener<TContinuationResult>() {
                    @Override
                    public void onComplete(Task<TContinuationResult> continuationResultTask) {
                        // judgeComplete copies the inner task's outcome into taskSource only after
                        // that inner task completes, so the returned task mirrors the task the
                        // continuation produced.
                        judgeComplete(finalResult, taskSource);
                    }
                });
            }
        });

        return taskSource.getTask();
    }

    /**
     * 返回最终结果；未完成时抛出IllegalStateException，存在错误时返回null。
     */
    @Override
    public TResult getResult() {
        // There are three outcomes. An incomplete task, where getFinalResult is null, throws
        // IllegalStateException. A snapshot carrying an error is logged and yields null; for
        // example, a failed task whose snapshot holds status 11001 returns null. Otherwise the
        // cached snapshot itself is returned.
        TResult result;
        if (getFinalResult() == null) {
            throw new IllegalStateException();
        } else {
            Exception e = getFinalResult().getError();
            if (e != null) {
                Log.e(TAG, "called getResult() failed, an error occurs: ", e);
                result = null;
            } else {
                result = getFinalResult();
            }
        }
        return result;
    }

    /**
     * 默认的finalResult空，就获取Task的State，并转化为事件值。否侧就直接返回最终的状态。
     * 
     * @return 进度时间的最后结果
     */
    private TResult getFinalResult() {
        // The first call after completion builds the snapshot through timePointState and caches it
        // in finalResult, and later calls return that same object. Before completion nothing is
        // cached, so the stored snapshot always reflects the finished state.
        if (finalResult == null) {
            // 如果Task未完成，那就表示之前没返回最终状态
            if (!isComplete()) {
                return null;
            }

            if (finalResult == null) {
                finalResult = timePointState();
            }
        }
        return finalResult;
    }

    /**
     * Paused and canceled both count as stopped. Success and failure do not.
     */
    public boolean isStopState() {
        return isPaused() || isCanceled();
    }

    /**
     * Same test on a raw state value: 2 is what setInPaused stores and 16 is what cancel stores.
     * For example, 8 from setInSucceed gives false.
     */
    public boolean isStopState(int state) {
        return (state == 2 || state == 16);
    }

    /**
     * 当前任务成功以后执行continuation，返回continuation生成的Task的结果。
     * 
     * @param continuation 完成体
     * @param <TContinuationResult> 完成体的返回值类型
     * @return 完成体的返回值
     */
    @Override
    public <TContinuationResult> Task<TContinuationResult> onSuccessTask(
                    SuccessContinuation<TResult, TContinuationResult> continuation) {
        // Uses the default executor, and the continuation runs only if this task succeeds.
        return successTaskImpl(TaskExecutors.defaultExecutor(), continuation);
    }

    /**
     * 当前任务成功以后在指定执行器上执行continuation，返回continuation生成的Task的结果。
     * 
     * @param continuation 完成体
     * @param <TContinuationResult> 完成体的返回值类型
     * @return 完成体的返回值
     */
    @Override
    public <TContinuationResult> Task<TContinuationResult> onSuccessTask(Executor executor,
                    SuccessContinuation<TResult, TContinuationResult> continuation) {
        return successTaskImpl(executor, continuation);
    }

    /**
     * 用户完成成功时的监听器
     * 
     * @param continuation 完成体
     * @param <TContinuationResult> 完成体的返回值
     * @param executor 当前任务执行器
     * @return 返回值
     */
    private <TContinuationResult> Task<TContinuationResult> successTaskImpl(Executor executor,
                    final SuccessContinuation<TResult, TContinuationResult> continuation) {
        // The returned task is settled by whichever of the three listeners registered below fires.
        // All three run on the caller's executor.
        CancellationToken token = new CancellationTokenSource().getToken();

        final ResultTaskSource<TContinuationResult> taskSource = new ResultTaskSource<>(
                        token);
        addOnFailureListener(executor, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // A failure forwards this task's own exception unchanged, and the continuation is
                // not called.
                taskSource.setException(e);
            }
        });
        addOnCanceledListener(executor, new OnCanceledListener() {
            @Override
            public void onCanceled() {
                // Cancellation becomes status 11010, matching continueWithImpl and judgeComplete.
                taskSource.setException(StorageException.fromErrorStatus(11010));
            }
        });
        // Only success triggers the continuation. Failure and cancel settle the returned task
        // directly.
        addOnSuccessListener(executor, new OnSuccessListener<TResult>() {
            @Override
            public void onSuccess(TResult tResult) {
                Task<TContinuationResult> continuationTask;
                try {
                    // The continuation receives the success value tResult, not the task.
                    continuationTask = continuation.then(tResult);
                } catch (Exception e) {
                    // A throwing continuation is logged here, and the returned task fails with the
                    // original exception.
                    Log.e(TAG, String.valueOf(e.getMessage()));
                    // The message goes through String.valueOf so that a null message logs as text
                    // instead of passing null to Log.e.
                    taskSource.setException(e);
                    return;
                }
                // A null continuation task fails the returned task at once instead of registering
                // a listener on null.
                if (continuationTask == null) {
                    taskSource.setException(new NullPointerException("Continuation returned null"));
                    return;
                }
                final Task<TContinuationResult> finalResult = continuationTask;
                finalResult.addOnCompleteListener(new OnCompleteListener<TContinuationResult>() {
                    @Override
                    public void onComplete(Task<TContinuationResult> continuationResultTask) {
                        // The returned task settles only when the continuation's task completes,
                        // with the outcome copied by judgeComplete.
                        judgeComplete(finalResult, taskSource);
                    }
                });
            }
        });

        return taskSource.getTask();
    }

    /**
     * 创建完成最后的结果值
     * 
     * @param task 任务
     * @param taskSource Task的描述
     */
    private <TContinuationResult> void judgeComplete(Task<TContinuationResult> task,
                    ResultTaskSource<TContinuationResult> taskSource) {
        // Success is tested first, then cancellation, which maps to status 11010, then everything
        // else. For example, an inner task that failed with an IOException makes the returned task
        // fail with that same IOException.
        if (task.isSuccessful()) {
            taskSource.setResult(task.getResult());
        } else if (task.isCanceled()) {
            taskSource.setException(StorageException.fromErrorStatus(11010));
        } else {
            taskSource.setException(task.getException());
        }
    }

    /**
     * Returns the raw value. The setters in this class store 1 for progress, 2 for paused, 8 for
     * succeeded, and cancel stores 16.
     */
    public int getCurrentState() {
        return currentState.get();
    }

    /**
     * 创建执行当前任务run的Runnable。
     * 
     * @return 执行监听器
     */
    @Keep
    public Runnable getRunnable() {
        // Wraps run so the task can be handed to an executor or thread. Each call creates a new
        // Runnable that calls the subclass's run.
        return new Runnable() {
            @Override
            public void run() {
                StorageTask.this.run();
            }
        };
    }

    /**
     * 获取当前任务对应的StorageReference。
     */
    @Keep
    public StorageReference getStorage() {
        // This class never assigns reference, so the result stays null unless a subclass sets the
        // field.
        return reference;
    }

    /**
     * Unlike getResult, this is not cached: each call builds a fresh snapshot under lockObject,
     * even before completion.
     */
    public TResult getTimePointState() {
        return timePointState();
    }

    public boolean isInFailed() {
        // Bit test on the stored value. Since the setters store single values, 16 & 4 = 0 gives
        // false after cancel, and 8 & 4 = 0 gives false after success.
        return (currentState.get() & 4) == 4;
    }

    /**
     * 当前是否处于进行中
     */
    @Override
    public boolean isInProgress() {
        // True only when bit 1 is set. Of the values set here, only 1 from setInProgress passes,
        // while 2, 8 and 16 all fail.
        return (currentState.get() & 1) == 1;
    }

    /**
     * 是否处于暂停状态
     */
    @Override
    public boolean isPaused() {
        // True for 2 from setInPaused. 16 from cancel gives 16 & 2 = 0, so a canceled task is not
        // reported as paused.
        return (currentState.get() & 2) == 2;
    }

    /**
     * 取消功能，子类可以通过onCanceled实现相应的取消操作。
     * 
     * @return 是否取消成功
     */
    @Override
    public boolean cancel() {
        // The subclass hook runs first; if it throws, cancel returns false and the base cancel is
        // not attempted. onCanceled still runs when super.cancel() then returns false. Only a
        // successful base cancel stores 16.
        try {
            onCanceled();
        } catch (Exception e) {
            return false;
        }
        if (!super.cancel()) {
            return false;
        }
        currentState.set(16);
        return true;
    }

    /**
     * 取消操作
     */
    public void onCanceled() {}

    /**
     * 当前操作失败
     */
    public void onFailure() {}

    /**
     * 当前操作暂停
     */
    public void onPaused() {}

    /**
     * 当前操作正在运行
     */
    public void onProgress() {}

    /**
     * 当前操作成功
     */
    public void onSuccess() {}

    /**
     * 暂停功能，子类可以重写。
     */
    @Override
    public boolean pause() {
        // Only the onPaused hook runs here, and currentState is left unchanged. Only setInPaused
        // changes the state to paused and notifies pause listeners.
        try {
            onPaused();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * 重置Task的state，一般用在重试。
     */
    @Keep
    public void resetState() {}

    /**
     * 恢复功能：重置状态后重新调度任务。
     */
    @Override
    public boolean resume() {
        // resetState is a no-op by default, and subclasses override it to clear state before a
        // retry. The result is true whatever schedule does, and an exception thrown by schedule
        // propagates to the caller.
        resetState();
        schedule();
        return true;
    }

    /**
     * 执行真正的任务。
     */
    @Keep
    public abstract void run();

    /**
     * 调度当前任务的执行。
     */
    @Keep
    public abstract void schedule();

    /**
     * 将当前任务设置为暂停状态并通知暂停。
     */
    public void setInPaused() {
        // The state is stored before notifying, so listeners that call isPaused or isStopState
        // during the callback see true.
        currentState.set(2);
        runPausedExecuteResult();
    }

    /**
     * 将当前任务设置为运行状态，并且通知进度。
     */
    public void setInProgress() {
        // State 1 is stored before progress listeners run, so isInProgress already returns true
        // inside their callbacks.
        currentState.set(1);
        runProgressExecuteResult();
    }

    /**
     * 将当前任务设置为完成状态。
     */
    public void setInSucceed() {
        // Storing 8 clears bits 1 and 2, so isInProgress and isPaused both become false before
        // success listeners run.
        currentState.set(8);
        runSucceedExecuteResult();
    }

    /**
     * 通知所有的完成与暂停的监听事件。
     */
    private void runPausedExecuteResult() {
        // Runs under lockObject, the same lock timePointState takes, so a snapshot on another
        // thread waits until notification ends. A listener on this thread can still take a
        // snapshot because Java monitors are reentrant.
        synchronized (lockObject) {
            if (continuations != null && continuations.size() > 0) {
                for (Iterator<CompleteListener<TResult>> iterator = continuations
                        .iterator(); iterator.hasNext();) {
                    CompleteListener<TResult> temp = iterator.next();
                    // Pause notifies both complete-type and pause-type wrappers. An exception from
                    // one wrapper is logged, and the loop goes on to the rest.
                    if (temp instanceof CompleteExecuteResult) {
                        try {
                            temp.onComplete(this);
                        } catch (Exception ignore) {
                            Log.e(TAG, "fail to execute paused callback.");
                        }
                    } else if (temp instanceof PauseExecuteResult) {
                        try {
                            temp.onComplete(this);
                        } catch (Exception ignore) {
                            Log.e(TAG, "fail to execute paused callback.");
                        }
                    }
                }
            }
        }
    }

    /**
     * 通知所有的进度事件更新。
     */
    private void runProgressExecuteResult() {
        synchronized (lockObject) {
            if (continuations != null && continuations.size() > 0) {
                for (Iterator<CompleteListener<TResult>> iterator = continuations
                        .iterator(); iterator.hasNext();) {
                    CompleteListener<TResult> temp = iterator.next();
                    // Progress notifies only progress wrappers. Complete listeners are not called
                    // for progress updates.
                    if (temp instanceof ProgressExecuteResult) {
                        try {
                            temp.onComplete(this);
                        } catch (Exception ignore) {
                            Log.e(TAG, "fail to execute progress callback.");
                        }
                    }
                }
            }
        }
    }

    /**
     * 通知所有的完成与成功的监听事件。
     */
    private void runSucceedExecuteResult() {
        synchronized (lockObject) {
            if (continuations != null && continuations.size() > 0) {
                for (Iterator<CompleteListener<TResult>> iterator = continuations
                        .iterator(); iterator.hasNext();) {
                    CompleteListener<TResult> temp = iterator.next();
                    // Success notifies complete-type and success-type wrappers, and a throwing
                    // listener is logged without stopping the others.
                    if (temp instanceof CompleteExecuteResult) {
                        try {
                            temp.onComplete(this);
                        } catch (Exception ignore) {
                            Log.e(TAG, "fail to execute success callback.");
                        }
                    } else if (temp instanceof SuccessExecuteResult) {
                        try {
                            temp.onComplete(this);
                        } catch (Exception ignore) {
                            Log.e(TAG, "fail to execute success callback.");
                        }
                    }
                }
            }
        }
    }

    /**
     * 启动入口：向AgcActiveTaskManager注册当前任务后进行调度。
     * 
     * @return 是否开始成功
     */
    @Keep
    public boolean start() {
        // Registration with AgcActiveTaskManager happens before schedule, so the task is known to
        // the manager by the time scheduling begins. The result is true regardless of how
        // scheduling goes.
        AgcActiveTaskManager.getInstance().ensureRegistered(this);
        schedule();
        return true;
    }
    /**
     * 当前时间点上状态的值，如成功，失败，取消等状态。
     * 
     * @return 当前时间点上状态的值
     */
    @Keep
    public TResult timePointState() {
        // Locking here serialises snapshot creation with the three notification loops, so a
        // subclass's timePointStateImpl does not run while listeners are being notified on another
        // thread.
        synchronized (lockObject) {
            return timePointStateImpl();
        }
    }

    /**
     * 由子类生成当前时间点上状态的值。
     * 
     * @return 当前时间点上状态的值
     */
    @Keep
    public abstract TResult timePointStateImpl();

    /**
     * 对于不同的返回状态（如失败，取消，成功等），都有错误值的存在。这里封装一下，避免重复。
     */
    public class TimePointStateBase implements ErrorResult {
        /**
         * Error
         */
        private final Exception error;

        /**
         * preError为空时，根据任务状态生成错误
         */
        public TimePointStateBase(Exception preError) {
            // An explicit preError always wins. Otherwise cancellation is checked first and gives
            // status 11010, then any task exception gives 11001, and else the error is null. For
            // example, a canceled task that also holds an exception gets 11010.
            if (preError == null) {
                StorageException exception = null;
                if (isCanceled()) {
                    exception = StorageException
                            .fromErrorStatus(11010);
                } else if (getException() != null) {
                    exception = StorageException.fromErrorStatus(11001);
                }
                error = exception;
            } else {
                error = preError;
            }
        }

        /**
         * Error
         */
        @Override
        public Exception getError() {
            return error;
        }

        /**
         * Storage
         */
        public StorageReference getStorage() {
            // Goes through getTask to the outer task's reference field, so it returns null when
            // reference was never assigned.
            return getTask().getStorage();
        }

        /**
         * Task
         */
        public StorageTask<TResult> getTask() {
            // As a non-static inner class, each snapshot is tied to the enclosing StorageTask
            // instance that created it.
            return StorageTask.this;
        }
    }
}
