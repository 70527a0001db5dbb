/*
 * Stand-in for the vendor's internal auth class of this name (not served): built by AGConnectAuthImpl
 * around the user just signed in.
 */
package com.huawei.agconnect.auth.internal;

import com.huawei.agconnect.auth.AGConnectUser;
import com.huawei.agconnect.auth.SignInResult;

public class SignInResultImpl implements SignInResult {
    private final AGConnectUser user;

    public SignInResultImpl(AGConnectUser user) {
        this.user = user;
    }

    @Override
    public AGConnectUser getUser() {
        return user;
    }
}
