/*
 * Carries an account token and fills sign-in and link requests with provider code 1 and that token
 * only. Built from just the token, the credential is marked authorized; the two-argument
 * constructor takes the flag from the caller.
 */
package com.huawei.agconnect.auth.internal.provider;

import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

public class HwIdAuthCredential extends OAuth2Credential {
    private String token;

    public HwIdAuthCredential(String token) {
        this(token, true);
    }

    public HwIdAuthCredential(String token, boolean authorized) {
        this.token = token;
        this.authorized = authorized;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(1);
        request.setToken(token);
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(1);
        request.setToken(token);
    }

    @Override
    public int getProvider() {
        return 1;
    }
}
