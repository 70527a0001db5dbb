/*
 * Caches the signed-in user for one AGConnectInstance. The user is loaded from encrypted shared
 * preferences under a key suffixed with that instance's identifier and written back through
 * StoredUserPreference. saveUser stores the user and then fires a token-change notification
 * through ListenerManager, while setCurrentUser only stores.
 */
package com.huawei.agconnect.auth.internal.storage;

import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.auth.internal.user.AGConnectDefaultUser;
import com.huawei.agconnect.common.api.AgcCrypto;
import com.huawei.agconnect.core.service.auth.TokenSnapshot;
import com.huawei.agconnect.datastore.annotation.SharedPreference;
import com.huawei.agconnect.datastore.core.SharedPrefUtil;

/**
 * Storing user information for the cache
 */
public class StoredUser {

    @SharedPreference(fileName = "com.huawei.agconnect.auth", key = "CurrentUser", crypto = AgcCrypto.class, isDynamic = true)
    AGConnectDefaultUser currentUser;

    private final AGConnectInstance agcInstance;

    private final String identifier;

    public StoredUser(AGConnectInstance agcInstance) {
        this.agcInstance = agcInstance;
        this.identifier = agcInstance.getOptions().getIdentifier();
        currentUser = SharedPrefUtil.getInstance().get("com.huawei.agconnect.auth", "CurrentUser_" + identifier,
                AGConnectDefaultUser.class, null, AgcCrypto.class);
        if (currentUser != null) {
            // A user read from storage gets its owning instance attached again here.
            currentUser.setAgcInstance(agcInstance);
        }
        // Only the default instance moves a user saved under the unsuffixed "CurrentUser" key. The
        // user is copied to the suffixed key and the old entry removed, so the move happens once.
        if (agcInstance == AGConnectInstance.getInstance("DEFAULT_INSTANCE")) {
            if (currentUser == null) {
                AGConnectDefaultUser defaultUser =
                    SharedPrefUtil.getInstance().get("com.huawei.agconnect.auth", "CurrentUser",
                        AGConnectDefaultUser.class, null, AgcCrypto.class);
                if (defaultUser != null) {
                    setCurrentUser(defaultUser);
                    SharedPrefUtil.getInstance().remove("com.huawei.agconnect.auth", "CurrentUser");
                }
            }
        }
    }

    public AGConnectDefaultUser getCurrentUser() {
        return currentUser;
    }

    public void setCurrentUser(AGConnectDefaultUser currentUser) {
        // The field is assigned first because StoredUserPreference.saveUser reads
        // storedUser.currentUser, not an argument.
        this.currentUser = currentUser;
        // Null deletes the persisted entry instead of storing a null user.
        if (currentUser == null) {
            StoredUserPreference.getInstance().removeUser(identifier);
        } else {
            StoredUserPreference.getInstance().saveUser(this, identifier);
            currentUser.setAgcInstance(agcInstance);
        }
    }

    public void saveUser(AGConnectDefaultUser user, TokenSnapshot.State state) {
        setCurrentUser(user);
        String uid = user != null ? user.getUid() : null;
        ListenerManager.getInstance().notifyTokenChanged(state, uid);
    }
}
