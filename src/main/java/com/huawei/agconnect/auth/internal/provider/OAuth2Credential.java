/*
 * Base for token-style credentials. It stores the authorized flag, which subclass constructors
 * assign directly and which stays false until they do, and requires each subclass to fill both
 * sign-in and link requests.
 */
package com.huawei.agconnect.auth.internal.provider;

import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

public abstract class OAuth2Credential implements AGConnectAuthCredential {
    protected boolean authorized;

    public boolean isAuthorized() {
        return this.authorized;
    }

    public abstract void fillUserAuthRequest(IUserAuthRequest request);

    public abstract void fillUserLinkRequest(UserLinkRequest request);
}
