/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: a success listener (named j6.i_2,
 * tasks.OnSuccessListener and tasks.SuccessListener in the first commit).
 */
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
