/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): implemented by the in-source
 * credentials under auth/internal/provider.
 */
package com.huawei.agconnect.auth;

/** What a user signs in with; getProvider() is the provider id (12 email, 11 phone, ...). */
public interface AGConnectAuthCredential {
    int getProvider();
}
