/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: a cancellation token. The code only hands a fresh
 * source's token to a completion source and never cancels it.
 */
package com.huawei.hmf.tasks;

public class CancellationToken {
    CancellationToken() {
    }
}
