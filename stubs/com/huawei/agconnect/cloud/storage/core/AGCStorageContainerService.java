/*
 * Stand-in for the storage SDK's service container (not served here). AGConnectInstance.getService makes it
 * during initialize: it starts the local storage server (LocalStorageServer, once per process, files under
 * the app's files dir) and hands out one AGCStorageManagement per bucket and AGConnect instance.
 */
package com.huawei.agconnect.cloud.storage.core;

import android.content.Context;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.cloud.storage.core.net.LocalStorageServer;
import com.huawei.agconnect.cloud.storage.core.net.connection.HttpURLConnectionFactory;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AGCStorageContainerService {
    private final Map<List<Object>, AGCStorageService> storages = new HashMap<>();

    public AGCStorageContainerService(Context context, AGConnectInstance instance) {
        LocalStorageServer.start(instance, new File(context.getFilesDir(), "agc-storage"));
    }

    public AGCStorageService get(String bucketName, AGConnectInstance instance) {
        return get(bucketName, instance, null);
    }

    public synchronized AGCStorageService get(String bucketName, AGConnectInstance instance,
        HttpURLConnectionFactory factory) {
        List<Object> key = Arrays.asList(bucketName, instance, factory);
        AGCStorageService storage = storages.get(key);
        if (storage == null) {
            storage = new AGCStorageManagement(bucketName, instance, factory);
            storages.put(key, storage);
        }
        return storage;
    }
}
