/*
 * Stand-in for the Cloud DB SDK app description (the SDK is not served here): what CertificateService collects for
 * the native engine's server connection.
 */
package com.huawei.agconnect.cloud.database;

class AppInfo {
    private String appId;

    private String clientId;

    private String productId;

    private String domainURL;

    private int httpsPort;

    private String backDomainURL;

    private int backHttpsPort;

    private String clientToken;

    void setAppId(String appId) {
        this.appId = appId;
    }

    void setClientId(String clientId) {
        this.clientId = clientId;
    }

    void setProductId(String productId) {
        this.productId = productId;
    }

    void setDomainURL(String domainURL) {
        this.domainURL = domainURL;
    }

    void setHttpsPort(int httpsPort) {
        this.httpsPort = httpsPort;
    }

    void setBackDomainURL(String backDomainURL) {
        this.backDomainURL = backDomainURL;
    }

    void setBackHttpsPort(int backHttpsPort) {
        this.backHttpsPort = backHttpsPort;
    }

    void setClientToken(String clientToken) {
        this.clientToken = clientToken;
    }
}
