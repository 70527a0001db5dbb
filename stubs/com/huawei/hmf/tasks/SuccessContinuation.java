/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: a success continuation.
 */
package com.huawei.hmf.tasks;

public interface SuccessContinuation<TResult, TContinuationResult> {
    Task<TContinuationResult> then(TResult result) throws Exception;
}
