/*
 * Stand-in for the vendor's internal auth response class of this name (not served): the answer to an anonymous
 * sign-in.
 */
package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.TokenImpl;

public class SignInAnonymousResponse extends BaseResponse {
    private String uid;
    private TokenImpl accessToken;
    private String refreshToken;

    public void setUser(String uid, TokenImpl accessToken, String refreshToken) {
        this.uid = uid;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public TokenImpl getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
