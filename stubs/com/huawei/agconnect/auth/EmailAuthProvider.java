/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): the call LoginActivity makes.
 */
package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.provider.EmailAuthCredential;

public class EmailAuthProvider {
    public static AGConnectAuthCredential credentialWithPassword(String email, String password) {
        return new EmailAuthCredential(email, password, null);
    }
}
