/*
 * Stand-in for the storage SDK's URL check (not served here): whether a full URL points at the instance's
 * storage server.
 */
package com.huawei.agconnect.cloud.storage.core.net.ssl.util;

import android.net.Uri;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.internal.common.AGConnectStorageConfig;

public class UrlStorageUtil {
    private static final UrlStorageUtil INSTANCE = new UrlStorageUtil();

    public static UrlStorageUtil getInstance() {
        return INSTANCE;
    }

    public boolean isUrlMatchArea(AGConnectInstance instance, String url) {
        String server = new AGConnectStorageConfig(instance).getStorageUrl();
        return server != null && Uri.parse(server).getAuthority().equalsIgnoreCase(Uri.parse(url).getAuthority());
    }
}
