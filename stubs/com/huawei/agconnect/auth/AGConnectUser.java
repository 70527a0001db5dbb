/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): the members its callers in
 * this repo use (screens, AGConnectAuthImpl, AuthProviderImpl, the cloud database's CertificateService).
 */
package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

/** A signed-in user. */
public interface AGConnectUser {
    String getUid();

    String getDisplayName();

    String getPhone();

    String getEmail();

    boolean isAnonymous();

    /** 1 when the account has a password, else 0. */
    int getPasswordSetted();

    Task<TokenResult> getToken(boolean forceRefresh);
}
