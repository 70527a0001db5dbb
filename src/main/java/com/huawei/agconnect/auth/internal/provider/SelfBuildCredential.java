/*
 * Holds a token issued by the app's own account system and writes it, under provider code 10, into
 * sign-in and link requests, with no extra data. Constructed from the token alone, the credential
 * counts as authorized.
 */
package com.huawei.agconnect.auth.internal.provider;

import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

public class SelfBuildCredential extends OAuth2Credential {
    private String token;

    public SelfBuildCredential(String token) {
        this(token, true);
    }

    public SelfBuildCredential(String token, boolean authorized) {
        this.token = token;
        this.authorized = authorized;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(10);
        request.setToken(token);
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(10);
        request.setToken(token);
    }

    @Override
    public int getProvider() {
        return 10;
    }
}
