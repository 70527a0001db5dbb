/*
 * Holds a Google token and copies it, with provider code 8, into both sign-in and link requests
 * without any extra data. A credential built from the token alone is marked authorized; the second
 * constructor takes the flag explicitly.
 */
package com.huawei.agconnect.auth.internal.provider;

import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

public class GoogleAuthCredential extends OAuth2Credential {
    private String token;

    public GoogleAuthCredential(String token) {
        this(token, true);
    }

    public GoogleAuthCredential(String token, boolean authorized) {
        this.token = token;
        this.authorized = authorized;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(8);
        request.setToken(token);
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(8);
        request.setToken(token);
    }

    @Override
    public int getProvider() {
        return 8;
    }
}
