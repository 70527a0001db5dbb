/*
 * Stand-in for the vendor task library com.huawei.hmf.tasks: the source of a cancellation token.
 */
package com.huawei.hmf.tasks;

public class CancellationTokenSource {
    private final CancellationToken token = new CancellationToken();

    public CancellationToken getToken() {
        return token;
    }
}
