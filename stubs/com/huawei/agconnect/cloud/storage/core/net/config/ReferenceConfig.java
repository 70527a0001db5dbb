/*
 * Stand-in for the storage SDK's request settings of a reference (not served here): the URL its requests go
 * to, which is the reference's own Uri on the storage server.
 */
package com.huawei.agconnect.cloud.storage.core.net.config;

import android.net.Uri;

import com.huawei.agconnect.cloud.storage.core.StorageReference;

public class ReferenceConfig {
    private static final ReferenceConfig INSTANCE = new ReferenceConfig(null);

    private final String url;

    private ReferenceConfig(String url) {
        this.url = url;
    }

    public static ReferenceConfig getInstance() {
        return INSTANCE;
    }

    /** The settings of the requests about the object at uri. */
    public ReferenceConfig create(StorageReference reference, Uri uri) {
        return new ReferenceConfig(getRequestUrl(reference, uri));
    }

    public String getRequestUrl(StorageReference reference, Uri uri) {
        return uri.toString();
    }

    public String getUrl() {
        return url;
    }
}
