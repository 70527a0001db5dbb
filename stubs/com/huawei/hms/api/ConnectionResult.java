/*
 * Stand-in for HMS Core's ConnectionResult (vendor device services, not served here).
 */
package com.huawei.hms.api;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
