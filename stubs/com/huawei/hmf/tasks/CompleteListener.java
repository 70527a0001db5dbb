/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: the listener wrapper a task notifies on
 * completion (named j6.e_2 and tasks.CompleteListener in the first commit).
 */
package com.huawei.hmf.tasks;

public interface CompleteListener<TResult> {
    void onComplete(Task<TResult> task);

    void cancel();
}
