/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: a canceled listener (named j6.f_2 and
 * tasks.OnCanceledListener in the first commit).
 */
package com.huawei.hmf.tasks;

public interface OnCanceledListener {
    void onCanceled();
}
