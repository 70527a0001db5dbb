/*
 * Stand-in for the Cloud DB SDK user description (the SDK is not served here; not the app's model of the same
 * name): the signed-in user CertificateService hands to the native engine.
 */
package com.huawei.agconnect.cloud.database;

class UserInfo {
    private String userId;

    private boolean isLoginUser;

    private String accessToken;

    void setUserId(String userId) {
        this.userId = userId;
    }

    void setIsLoginUser(boolean isLoginUser) {
        this.isLoginUser = isLoginUser;
    }

    void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
