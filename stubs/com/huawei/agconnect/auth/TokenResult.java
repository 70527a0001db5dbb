/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): the members AuthProviderImpl
 * and the cloud database's CertificateService read.
 */
package com.huawei.agconnect.auth;

/** The access token of the signed-in user. */
public interface TokenResult {
    String getToken();

    /** Seconds the token is valid for from its issue. */
    long getExpirePeriod();
}
