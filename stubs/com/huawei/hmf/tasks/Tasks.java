/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: the static task helpers (named j6.m_2 and
 * j6.Tasks in the first commit).
 */
package com.huawei.hmf.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Tasks {
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "hmf-tasks");
        thread.setDaemon(true);
        return thread;
    });

    private Tasks() {
    }

    /** Runs callable on a background thread; its return value or exception completes the task. */
    public static <TResult> Task<TResult> callInBackground(final Callable<TResult> callable) {
        final ResultTaskSource<TResult> source = new ResultTaskSource<>();
        BACKGROUND.execute(() -> {
            try {
                source.setResult(callable.call());
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }

    /** Blocks until task completes; returns its result or throws its failure as ExecutionException. */
    public static <TResult> TResult await(Task<TResult> task) throws ExecutionException, InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        task.addOnCompleteListener(TaskExecutors.immediate(), t -> done.countDown());
        done.await();
        if (task.isCanceled()) {
            throw new CancellationException("task canceled");
        }
        if (!task.isSuccessful()) {
            throw new ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
