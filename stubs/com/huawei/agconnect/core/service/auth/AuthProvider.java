/*
 * Stand-in for the AGConnect core: the auth service interface (implemented by
 * com.huawei.agconnect.auth.internal.AuthProviderImpl).
 */
package com.huawei.agconnect.core.service.auth;

import com.huawei.hmf.tasks.Task;

public interface AuthProvider extends CredentialsProvider {
    void addTokenListener(OnTokenListener listener);

    void removeTokenListener(OnTokenListener listener);

    String getUid();

    Task<Token> getTokens(boolean forceRefresh);
}
