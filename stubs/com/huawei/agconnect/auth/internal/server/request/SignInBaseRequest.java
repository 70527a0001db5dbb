/*
 * Stand-in for the vendor's internal auth request class of this name (not served): a sign-in: provider id, token
 * (email, phone number, AAID or third-party token) and extra data (JSON with the password), filled by the
 * credentials and AGConnectAuthImpl, read by AuthBackend.
 */
package com.huawei.agconnect.auth.internal.server.request;

import com.huawei.agconnect.AGConnectInstance;

public class SignInBaseRequest extends AuthBaseRequest implements IUserAuthRequest {
    private int provider;
    private String token;
    private String extraData;
    private int autoCreateUser;

    public SignInBaseRequest(AGConnectInstance instance) {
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

    public void setAutoCreateUser(int autoCreateUser) {
        this.autoCreateUser = autoCreateUser;
    }

    public int getProvider() {
        return provider;
    }

    public String getToken() {
        return token;
    }

    public String getExtraData() {
        return extraData;
    }
}
