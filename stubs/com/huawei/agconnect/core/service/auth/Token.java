/*
 * Stand-in for the AGConnect core: an access token.
 */
package com.huawei.agconnect.core.service.auth;

public interface Token {
    String getTokenString();
}
