/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): implemented in
 * AGConnectAuthImpl.signIn(Activity, int).
 */
package com.huawei.agconnect.auth.api;

import com.huawei.agconnect.auth.AGConnectAuthCredential;

public interface AuthLoginListener {
    void loginSuccess(AGConnectAuthCredential credential);

    void loginFailure(Exception e);

    void loginCancel();
}
