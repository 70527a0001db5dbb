/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: the task that ResultTaskSource completes.
 */
package com.huawei.hmf.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/** Completed once by its ResultTaskSource; later completions are ignored. */
final class TaskImpl<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private boolean complete;
    private boolean canceled;
    private TResult result;
    private Exception exception;
    private List<Runnable> waiting = new ArrayList<>();

    void complete(TResult value, Exception error, boolean cancel) {
        List<Runnable> toRun;
        synchronized (lock) {
            if (complete) {
                return;
            }
            complete = true;
            result = value;
            exception = error;
            canceled = cancel;
            toRun = waiting;
            waiting = null;
            lock.notifyAll();
        }
        for (Runnable r : toRun) {
            r.run();
        }
    }

    /** Runs callback on executor once complete: now if already complete. */
    private Task<TResult> whenComplete(final Executor executor, final Runnable callback) {
        synchronized (lock) {
            if (!complete) {
                waiting.add(() -> executor.execute(callback));
                return this;
            }
        }
        executor.execute(callback);
        return this;
    }

    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && !canceled && exception == null;
        }
    }

    @Override
    public boolean isCanceled() {
        synchronized (lock) {
            return canceled;
        }
    }

    @Override
    public TResult getResult() {
        synchronized (lock) {
            while (!complete) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new IllegalStateException("interrupted while waiting for the task", e);
                }
            }
            if (exception != null) {
                throw new IllegalStateException(exception);
            }
            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<TResult> listener) {
        return whenComplete(executor, () -> {
            if (isSuccessful()) {
                listener.onSuccess(getResult());
            }
        });
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return whenComplete(executor, () -> {
            Exception error = getException();
            if (error != null) {
                listener.onFailure(error);
            }
        });
    }

    @Override
    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        return whenComplete(executor, () -> listener.onComplete(this));
    }

    @Override
    public Task<TResult> addOnCanceledListener(Executor executor, OnCanceledListener listener) {
        return whenComplete(executor, () -> {
            if (isCanceled()) {
                listener.onCanceled();
            }
        });
    }
}
