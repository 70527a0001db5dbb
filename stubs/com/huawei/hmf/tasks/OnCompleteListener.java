/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: a complete listener (named j6.g_2 and
 * tasks.OnCompleteListener in the first commit).
 */
package com.huawei.hmf.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
