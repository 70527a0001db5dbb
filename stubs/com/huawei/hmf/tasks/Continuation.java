/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: a continuation (named j6.d_2 and
 * tasks.Continuation in the first commit).
 */
package com.huawei.hmf.tasks;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
