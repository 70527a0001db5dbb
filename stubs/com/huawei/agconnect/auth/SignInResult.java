/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): the member LoginActivity reads.
 */
package com.huawei.agconnect.auth;

public interface SignInResult {
    AGConnectUser getUser();
}
