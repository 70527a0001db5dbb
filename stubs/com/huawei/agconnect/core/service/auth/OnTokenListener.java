/*
 * Stand-in for the AGConnect core: told when the signed-in user changes.
 */
package com.huawei.agconnect.core.service.auth;

public interface OnTokenListener {
    void onChanged(TokenSnapshot snapshot);
}
