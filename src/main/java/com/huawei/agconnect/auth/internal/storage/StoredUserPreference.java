/*
 * Writes and removes the persisted current user in the auth preference file. The key is
 * "CurrentUser_" plus an instance identifier, so each instance keeps its own entry. StoredUser
 * calls it from setCurrentUser.
 */
package com.huawei.agconnect.auth.internal.storage;

import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

public class StoredUserPreference {

    private static StoredUserPreference INSTANCE;

    private SharedPrefUtil prefUtil;

    private StoredUserPreference() {
        prefUtil =  SharedPrefUtil.getInstance();
    }

    /**
     * Created lazily; synchronized, so concurrent first calls share one instance.
     */
    public static synchronized StoredUserPreference getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new StoredUserPreference();
        }
        return INSTANCE;

    }

    public void saveUser(StoredUser storedUser, String identifier) {
        if (storedUser == null || identifier == null) {
            return;
        }
        // Stores storedUser.currentUser encrypted, so the caller must set that field before
        // calling.
        prefUtil.put("com.huawei.agconnect.auth", "CurrentUser_" + identifier, AGConnectDefaultUser.class,
            storedUser.currentUser, AgcCrypto.class);
    }

    public void removeUser(String identifier) {
        prefUtil.remove("com.huawei.agconnect.auth", "CurrentUser_" + identifier);
    }
}
