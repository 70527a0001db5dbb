/*
 * Stand-in for the AGConnect core: the sign-in state handed to token listeners.
 */
package com.huawei.agconnect.core.service.auth;

public interface TokenSnapshot {
    enum State {
        SIGNED_IN,
        SIGNED_OUT
    }
}
