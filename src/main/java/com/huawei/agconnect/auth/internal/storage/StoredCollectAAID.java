/*
 * Holds one flag, whether AAID collection is allowed, in memory and mirrors it to encrypted shared
 * preferences. The constructor loads it once and setAaidCollect updates both copies, so
 * getAaidCollect never touches storage.
 */
package com.huawei.agconnect.auth.internal.storage;

import com.huawei.agconnect.datastore.annotation.DefaultCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * Store whether the AAID is allowed to collect.
 */
public class StoredCollectAAID {

    private static final StoredCollectAAID INSTANCE = new StoredCollectAAID();

    private boolean aaidCollect;

    public static StoredCollectAAID getInstance() {
        return INSTANCE;
    }

    private StoredCollectAAID() {
        SharedPrefUtil prefUtil = SharedPrefUtil.getInstance();
        // When no value is stored, the flag defaults to true, so collection is allowed until false
        // is saved.
        aaidCollect = prefUtil.get(
                "com.huawei.agc.auth.collect",
                "aaid",
                Boolean.class,
                true,
                DefaultCrypto.class);
    }

    public boolean getAaidCollect() {
        return aaidCollect;
    }

    public void setAaidCollect(boolean aaidCollect) {
        // Memory is set before the write, so getAaidCollect returns the new value as soon as this
        // is called.
        this.aaidCollect = aaidCollect;
        SharedPrefUtil prefUtil = SharedPrefUtil.getInstance();
        prefUtil.put(
                "com.huawei.agc.auth.collect",
                "aaid",
                Boolean.class,
                this.aaidCollect,
                DefaultCrypto.class);
    }
}
