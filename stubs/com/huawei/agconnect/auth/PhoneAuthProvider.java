/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): the call LoginActivity makes.
 */
package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.provider.PhoneAuthCredential;

public class PhoneAuthProvider {
    public static AGConnectAuthCredential credentialWithPassword(String countryCode, String phoneNumber,
        String password) {
        return new PhoneAuthCredential(countryCode, phoneNumber, password, null);
    }
}
