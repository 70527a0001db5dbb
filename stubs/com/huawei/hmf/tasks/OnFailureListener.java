/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: a failure listener (named j6.h_2,
 * tasks.OnFailureListener and tasks.FailureListener in the first commit).
 */
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception exception);
}
