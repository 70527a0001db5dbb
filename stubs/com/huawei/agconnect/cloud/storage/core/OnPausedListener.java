/*
 * Stand-in for the storage SDK's pause listener (not served here).
 */
package com.huawei.agconnect.cloud.storage.core;

public interface OnPausedListener<TResult> {
    void onPaused(TResult state);
}
