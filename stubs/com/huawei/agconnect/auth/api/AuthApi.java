/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): a third-party login component,
 * looked up through AGConnectApi by AGConnectAuthImpl and Utils.getAuthApi. None is registered here.
 */
package com.huawei.agconnect.auth.api;

import android.app.Activity;

import com.huawei.agconnect.AGConnectInstance;

public interface AuthApi {
    void login(Activity activity, AGConnectInstance instance, AuthLoginListener listener);

    void logout();

    int providerId();
}
