/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): the values TwitterAuthCredential
 * reads.
 */
package com.huawei.agconnect.auth;

public class TwitterAuthParam {
    private final String authCode;
    private final String clientId;
    private final String codeVerifier;
    private final String redirectUrl;

    public TwitterAuthParam(String authCode, String clientId, String codeVerifier, String redirectUrl) {
        this.authCode = authCode;
        this.clientId = clientId;
        this.codeVerifier = codeVerifier;
        this.redirectUrl = redirectUrl;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getClientId() {
        return clientId;
    }

    public String getCodeVerifier() {
        return codeVerifier;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }
}
