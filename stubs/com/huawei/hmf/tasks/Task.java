/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks (not served by any registry here): the task
 * type, with the members the app, the in-source vendor code and StorageTask/BaseTaskImpl use.
 */
package com.huawei.hmf.tasks;

import android.app.Activity;

import java.util.concurrent.Executor;

/**
 * The outcome of one piece of work, completed once. Listeners added without an executor (or with an
 * Activity) run on the main thread; a listener added after completion still runs.
 */
public abstract class Task<TResult> {
    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract boolean isCanceled();

    /** The result; the tasks of ResultTaskSource and Tasks wait here until they complete. */
    public abstract TResult getResult();

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> listener);

    public abstract Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener);

    public Task<TResult> addOnSuccessListener(OnSuccessListener<TResult> listener) {
        return addOnSuccessListener(TaskExecutors.defaultExecutor(), listener);
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.defaultExecutor(), listener);
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(TaskExecutors.defaultExecutor(), listener);
    }

    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return addOnCanceledListener(TaskExecutors.defaultExecutor(), listener);
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<TResult> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addOnFailureListener(listener);
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<TResult> addOnCanceledListener(Activity activity, OnCanceledListener listener) {
        return addOnCanceledListener(listener);
    }

    public <R> Task<R> continueWith(Continuation<TResult, R> continuation) {
        return continueWith(TaskExecutors.defaultExecutor(), continuation);
    }

    /** The continuation's return value (or what it throws) completes the returned task. */
    public <R> Task<R> continueWith(Executor executor, final Continuation<TResult, R> continuation) {
        final ResultTaskSource<R> source = new ResultTaskSource<>();
        addOnCompleteListener(executor, task -> {
            try {
                source.setResult(continuation.then(task));
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public <R> Task<R> continueWithTask(Continuation<TResult, Task<R>> continuation) {
        return continueWithTask(TaskExecutors.defaultExecutor(), continuation);
    }

    /** The task the continuation returns completes the returned task. */
    public <R> Task<R> continueWithTask(Executor executor, final Continuation<TResult, Task<R>> continuation) {
        final ResultTaskSource<R> source = new ResultTaskSource<>();
        addOnCompleteListener(executor, task -> {
            try {
                Task<R> next = continuation.then(task);
                if (next == null) {
                    source.setException(new NullPointerException("Continuation returned null"));
                } else {
                    next.addOnCompleteListener(TaskExecutors.immediate(), source::setFrom);
                }
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    public <R> Task<R> onSuccessTask(SuccessContinuation<TResult, R> continuation) {
        return onSuccessTask(TaskExecutors.defaultExecutor(), continuation);
    }

    /** Runs the continuation only on success; a failure or cancel passes on unchanged. */
    public <R> Task<R> onSuccessTask(Executor executor, final SuccessContinuation<TResult, R> continuation) {
        return continueWithTask(executor, task -> {
            if (task.isSuccessful()) {
                return continuation.then(task.getResult());
            }
            ResultTaskSource<R> source = new ResultTaskSource<>();
            source.setFrom(task);
            return source.getTask();
        });
    }
}
