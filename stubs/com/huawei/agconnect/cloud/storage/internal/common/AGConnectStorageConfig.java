/*
 * Stand-in for the storage SDK's storage settings (not served here): the storage server's address, which is
 * the one the local storage server bound (from the setting service/cloudstorage/storage_url).
 */
package com.huawei.agconnect.cloud.storage.internal.common;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.core.net.LocalStorageServer;

public class AGConnectStorageConfig {
    private final AGConnectInstance instance;

    public AGConnectStorageConfig(AGConnectInstance instance) {
        this.instance = instance;
    }

    /** The address the server bound; the setting itself while no server runs. */
    public String getStorageUrl() {
        String url = LocalStorageServer.getUrl();
        return url != null ? url : instance.getOptions().getString(LocalStorageServer.URL_SETTING);
    }
}
