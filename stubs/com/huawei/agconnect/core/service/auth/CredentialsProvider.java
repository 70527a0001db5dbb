/*
 * Stand-in for the AGConnect core: the service that gives the token sent with server calls.
 */
package com.huawei.agconnect.core.service.auth;

import com.huawei.hmf.tasks.Task;

public interface CredentialsProvider {
    Task<Token> getTokens();
}
