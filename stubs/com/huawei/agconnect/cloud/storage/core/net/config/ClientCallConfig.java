/*
 * Stand-in for the storage SDK's per-call settings (not served here): the attempts left for one request.
 */
package com.huawei.agconnect.cloud.storage.core.net.config;

import com.huawei.agconnect.cloud.storage.core.StorageReference;

public class ClientCallConfig {
    public int retryCount;

    public ClientCallConfig(StorageReference reference, int retryTimes) {
        this.retryCount = retryTimes;
    }
}
