/*
 * Stand-in for the vendor's internal auth request class of this name (not served): the fields the credentials'
 * fillUserLinkRequest sets. Nothing here sends one.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;

public class UserLinkRequest extends AuthBaseRequest implements IUserAuthRequest {
    private int provider;
    private String token;
    private String extraData;

    public UserLinkRequest(AGConnectInstance instance) {
        super(instance);
    }

    @Override
    public void setProvider(int provider) {
        this.provider = provider;
    }

    @Override
    public void setToken(String token) {
        this.token = token;
    }

    @Override
    public void setExtraData(String extraData) {
        this.extraData = extraData;
    }
}
