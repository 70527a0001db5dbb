/*
 * Stand-in for the vendor's internal auth request class of this name (not served): signing out: the tokens to
 * give up.
 */
package com.huawei.agconnect.auth.internal.server.request;

public class SignOutRequest {
    private String accessToken;
    private String refreshToken;

    public void setBodyAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
