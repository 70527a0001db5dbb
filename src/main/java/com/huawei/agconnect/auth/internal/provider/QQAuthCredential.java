/*
 * Passes a QQ token and a caller-supplied extra-data string unchanged into sign-in and link
 * requests under provider code 6. The extra data is not parsed or checked here, so its format is
 * set by whoever builds the credential. The two-argument constructor defaults authorized to true.
 */
package com.huawei.agconnect.auth.internal.provider;

import com.huawei.agconnect.auth.internal.server.request.IUserAuthRequest;
import com.huawei.agconnect.auth.internal.server.request.UserLinkRequest;

public class QQAuthCredential extends OAuth2Credential {
    private String token;
    private String extraData;

    public QQAuthCredential(String token, String extraData) {
        this(token, extraData, true);
    }

    public QQAuthCredential(String token, String extraData, boolean authorized) {
        this.token = token;
        this.extraData = extraData;
        this.authorized = authorized;
    }

    @Override
    public void fillUserAuthRequest(IUserAuthRequest request) {
        request.setProvider(6);
        request.setToken(token);
        request.setExtraData(extraData);
    }

    @Override
    public void fillUserLinkRequest(UserLinkRequest request) {
        request.setProvider(6);
        request.setToken(token);
        request.setExtraData(extraData);
    }

    @Override
    public int getProvider() {
        return 6;
    }
}
