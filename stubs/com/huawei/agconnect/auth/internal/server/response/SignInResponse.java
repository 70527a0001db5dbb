/*
 * Stand-in for the vendor's internal auth response class of this name (not served): the answer to a sign-in:
 * the account, its new tokens and its providers.
 */
package com.huawei.agconnect.auth.internal.server.response;

import com.huawei.agconnect.auth.internal.TokenImpl;

import java.util.List;
import java.util.Map;

public class SignInResponse extends BaseResponse {
    private UserInfo userInfo;
    private TokenImpl accessToken;
    private String refreshToken;
    private List<Map<String, String>> providers;

    public void setUser(UserInfo userInfo, TokenImpl accessToken, String refreshToken,
        List<Map<String, String>> providers) {
        this.userInfo = userInfo;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.providers = providers;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public TokenImpl getAccessToken() {
        return accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public List<Map<String, String>> getProviders() {
        return providers;
    }
}
