/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): what AGConnectAuthImpl.createUser
 * reads, and a constructor for the register screen.
 */
package com.huawei.agconnect.auth;

import android.text.TextUtils;

/** An email account to register: the verify code sent to the email, and an optional password. */
public class EmailUser {
    private final String email;
    private final String password;
    private final String verifyCode;

    public EmailUser(String email, String password, String verifyCode) {
        this.email = email;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    /** 0 when the fields are usable, else the auth error code; the verify code is checked unless withoutCode. */
    public int verifyEmailUser(boolean withoutCode) {
        if (TextUtils.isEmpty(email)) {
            return 203817223;
        }
        if (!withoutCode && TextUtils.isEmpty(verifyCode)) {
            return 6;
        }
        return 0;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
