/*
 * Stand-in for the vendor's internal auth request class of this name (not served): deleting the account the access
 * token was issued to.
 */
package com.huawei.agconnect.auth.internal.server.request;

public class DeleteUserRequest {
    private String accessToken;

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
