/*
 * Stand-in for the AGConnect core: the anonymous id of this app installation, made once and kept in
 * SharedPreferences.
 */
package com.huawei.agconnect.common.api;

import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

import java.util.UUID;

public enum AAID {
    INSTANCE;

    public synchronized String getId() {
        SharedPrefUtil prefs = SharedPrefUtil.getInstance();
        String id = prefs.get("com.huawei.agconnect.aaid", "aaid", String.class, null, DefaultCrypto.class);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.put("com.huawei.agconnect.aaid", "aaid", String.class, id, DefaultCrypto.class);
        }
        return id;
    }
}
