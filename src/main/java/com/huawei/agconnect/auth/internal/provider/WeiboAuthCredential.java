/*
 * Forwards a Weibo token and a caller-built extra-data string, untouched, into both sign-in and
 * link requests under provider code 7. No parsing or checking of the extra data happens here, so
 * its shape depends on the caller. Built with two arguments, the credential defaults to
 * authorized.
 */
package com.huawei.agconnect.auth.internal.provider;

import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

public class WeiboAuthCredential extends OAuth2Credential {

    private String token;

    private String extraData;

    public WeiboAuthCredential(String token, String extraData) {
        this(token, extraData, true);
    }

    public WeiboAuthCredential(String token, String extraData, boolean authorized) {
        this.token = token;
        this.extraData = extraData;
        this.authorized = authorized;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(7);
        request.setToken(this.token);
        request.setExtraData(this.extraData);
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(7);
        request.setToken(this.token);
        request.setExtraData(this.extraData);
    }

    @Override
    public int getProvider() {
        return 7;
    }
}
