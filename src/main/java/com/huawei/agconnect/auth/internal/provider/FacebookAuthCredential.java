/*
 * Holds a Facebook access token and fills sign-in and link requests with provider code 2 and that
 * token, setting no extra data. The one-argument constructor marks the credential authorized,
 * while the two-argument form lets the caller choose.
 */
package com.huawei.agconnect.auth.internal.provider;

import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

public class FacebookAuthCredential extends OAuth2Credential {
    private String token;

    public FacebookAuthCredential(String token) {
        this(token, true);
    }

    public FacebookAuthCredential(String token, boolean authorized) {
        this.token = token;
        this.authorized = authorized;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(2);
        request.setToken(token);
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(2);
        request.setToken(token);
    }

    @Override
    public int getProvider() {
        return 2;
    }
}
