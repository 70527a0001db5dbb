/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): what AGConnectAuthImpl.createUser
 * reads, and a constructor for the register screen.
 */
package com.huawei.agconnect.auth;

import android.text.TextUtils;

import com.huawei.agconnect.auth.internal.utils.Utils;

/** A phone account to register: the verify code sent to the phone, and an optional password. */
public class PhoneUser {
    private final String countryCode;
    private final String phoneNumber;
    private final String password;
    private final String verifyCode;

    public PhoneUser(String countryCode, String phoneNumber, String password, String verifyCode) {
        this.countryCode = countryCode;
        this.phoneNumber = phoneNumber;
        this.password = password;
        this.verifyCode = verifyCode;
    }

    /** 0 when the fields are usable, else the auth error code; the verify code is checked unless withoutCode. */
    public int verifyPhoneUser(boolean withoutCode) {
        if (TextUtils.isEmpty(phoneNumber)) {
            return AGCAuthException.ACCOUNT_PHONE_EMPTY;
        }
        if (!withoutCode && TextUtils.isEmpty(verifyCode)) {
            return 7;
        }
        return 0;
    }

    public String getPhone() {
        return Utils.combinePhone(countryCode, phoneNumber);
    }

    public String getPassword() {
        return password;
    }

    public String getVerifyCode() {
        return verifyCode;
    }
}
