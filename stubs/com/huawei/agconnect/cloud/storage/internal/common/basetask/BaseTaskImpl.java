/*
 * Stand-in for the storage SDK's task base (not served here): the state flags, the listener wrappers
 * (the *ExecuteResult classes) and the failure and cancel calls that StorageTask builds on.
 */
package com.huawei.agconnect.cloud.storage.internal.common.basetask;

import android.app.Activity;
import android.util.Log;

import com.huawei.agconnect.cloud.storage.core.OnPausedListener;
import com.huawei.agconnect.cloud.storage.core.OnProgressListener;
import com.huawei.hmf.tasks.CompleteListener;
import com.huawei.hmf.tasks.OnCanceledListener;
import com.huawei.hmf.tasks.OnCompleteListener;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * currentState holds one flag: 1 progress, 2 paused, 4 failed, 8 succeeded, 16 canceled (0 before start).
 * A listener added to a complete task is called at once instead of being kept.
 */
public abstract class BaseTaskImpl<TResult> extends Task<TResult> {
    private static final String TAG = "BaseTaskImpl";

    protected final Object lockObject = new Object();

    protected final List<CompleteListener<TResult>> continuations = new CopyOnWriteArrayList<>();

    protected final AtomicInteger currentState = new AtomicInteger();

    protected TResult finalResult;

    /** The wrapper of each listener added, for the remove calls. */
    private final Map<Object, CompleteListener<TResult>> wrappers = new HashMap<>();

    private volatile Exception exception;

    @Override
    public boolean isComplete() {
        int state = currentState.get();
        return state == 4 || state == 8 || state == 16;
    }

    @Override
    public boolean isSuccessful() {
        return currentState.get() == 8;
    }

    @Override
    public boolean isCanceled() {
        return currentState.get() == 16;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    public boolean isInProgress() {
        return currentState.get() == 1;
    }

    public boolean isPaused() {
        return currentState.get() == 2;
    }

    public boolean pause() {
        return false;
    }

    public boolean resume() {
        return false;
    }

    /** Fails the task and calls its failure and complete listeners. */
    public void setException(Exception exception) {
        this.exception = exception;
        currentState.set(4);
        notifyListeners(FailureExecuteResult.class, CompleteExecuteResult.class);
    }

    /** Cancels a task that has not succeeded and calls its canceled and complete listeners. */
    public boolean cancel() {
        if (isSuccessful() || isCanceled()) {
            return false;
        }
        currentState.set(16);
        notifyListeners(CancelExecuteResult.class, CompleteExecuteResult.class);
        return true;
    }

    @Override
    public BaseTaskImpl<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> listener) {
        return add(listener, new SuccessExecuteResult<>(executor, listener));
    }

    @Override
    public BaseTaskImpl<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return add(listener, new FailureExecuteResult<>(executor, listener));
    }

    @Override
    public BaseTaskImpl<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return add(listener, new CompleteExecuteResult<>(executor, listener));
    }

    @Override
    public BaseTaskImpl<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        return add(listener, new CancelExecuteResult<>(executor, listener));
    }

    public BaseTaskImpl<TResult> addOnPausedListener(Executor executor, OnPausedListener<TResult> listener) {
        return add(listener, new PauseExecuteResult<>(executor, listener));
    }

    public BaseTaskImpl<TResult> addOnPausedListener(OnPausedListener<TResult> listener) {
        return addOnPausedListener(TaskExecutors.defaultExecutor(), listener);
    }

    /**
     * The activity is ignored in this stub, so the listener stays until it is removed, unlike the
     * storage SDK, which drops a listener tied to an activity once that activity stops.
     */
    public BaseTaskImpl<TResult> addOnPausedListener(Activity activity, OnPausedListener<TResult> listener) {
        return addOnPausedListener(listener);
    }

    public BaseTaskImpl<TResult> addOnProgressListener(Executor executor, OnProgressListener<TResult> listener) {
        return add(listener, new ProgressExecuteResult<>(executor, listener));
    }

    public BaseTaskImpl<TResult> addOnProgressListener(OnProgressListener<TResult> listener) {
        return addOnProgressListener(TaskExecutors.defaultExecutor(), listener);
    }

    /**
     * Here too the activity is ignored, so the listener outlives the activity rather than being
     * dropped when it stops.
     */
    public BaseTaskImpl<TResult> addOnProgressListener(Activity activity, OnProgressListener<TResult> listener) {
        return addOnProgressListener(listener);
    }

    /** Adds a listener wrapper of the task's own. */
    public Task<TResult> continueWithTask(CompleteListener<TResult> listener) {
        return add(listener, listener);
    }

    public BaseTaskImpl<TResult> removeOnCanceledListener(OnCanceledListener listener) {
        return remove(listener);
    }

    public BaseTaskImpl<TResult> removeOnCompleteListener(OnCompleteListener<TResult> listener) {
        return remove(listener);
    }

    public BaseTaskImpl<TResult> removeOnFailureListener(OnFailureListener listener) {
        return remove(listener);
    }

    public BaseTaskImpl<TResult> removeOnPausedListener(OnPausedListener<TResult> listener) {
        return remove(listener);
    }

    public BaseTaskImpl<TResult> removeOnProgressListener(OnProgressListener<TResult> listener) {
        return remove(listener);
    }

    public BaseTaskImpl<TResult> removeOnSuccessListener(OnSuccessListener<TResult> listener) {
        return remove(listener);
    }

    private BaseTaskImpl<TResult> add(Object listener, CompleteListener<TResult> wrapper) {
        synchronized (lockObject) {
            if (!isComplete()) {
                continuations.add(wrapper);
                wrappers.put(listener, wrapper);
                return this;
            }
        }
        wrapper.onComplete(this);
        return this;
    }

    private BaseTaskImpl<TResult> remove(Object listener) {
        synchronized (lockObject) {
            CompleteListener<TResult> wrapper = wrappers.remove(listener);
            if (wrapper != null) {
                continuations.remove(wrapper);
                wrapper.cancel();
            }
        }
        return this;
    }

    private void notifyListeners(Class<?> kind, Class<?> otherKind) {
        synchronized (lockObject) {
            for (CompleteListener<TResult> listener : continuations) {
                if (kind.isInstance(listener) || otherKind.isInstance(listener)) {
                    try {
                        listener.onComplete(this);
                    } catch (Exception e) {
                        Log.e(TAG, "a listener failed", e);
                    }
                }
            }
        }
    }
}
