/*
 * Stand-in for the storage SDK's progress listener (not served here).
 */
package com.huawei.agconnect.cloud.storage.core;

public interface OnProgressListener<TResult> {
    void onProgress(TResult state);
}
