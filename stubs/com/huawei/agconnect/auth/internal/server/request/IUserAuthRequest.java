/*
 * Stand-in for the vendor's internal auth request class of this name (not served): the fields the in-source credentials
 * set; implemented by the sign-in and link requests.
 */
package com.huawei.agconnect.auth.internal.server.request;

public interface IUserAuthRequest {
    void setProvider(int provider);

    void setToken(String token);

    void setExtraData(String extraData);
}
