/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: the executors the code asks for (named j6.l_2
 * and tasks.TaskExecutors in the first commit).
 */
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class TaskExecutors {
    private static final Executor IMMEDIATE = Runnable::run;
    private static final Executor MAIN = command -> new Handler(Looper.getMainLooper()).post(command);

    private TaskExecutors() {
    }

    /** Runs at once on the thread that completes the task (or adds the listener). */
    public static Executor immediate() {
        return IMMEDIATE;
    }

    /** Posts to the main thread: used for listeners and continuations given no executor. */
    public static Executor defaultExecutor() {
        return MAIN;
    }
}
