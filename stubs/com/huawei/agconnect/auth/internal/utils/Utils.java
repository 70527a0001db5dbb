/*
 * Stand-in for the vendor's internal auth helper of this name (not served): the phone-number forms the
 * in-source auth code sends, and the lookup of a third-party login component.
 */
package com.huawei.agconnect.auth.internal.utils;

import android.text.TextUtils;

import com.huawei.agconnect.api.AGConnectApi;
import com.huawei.agconnect.auth.api.AuthApi;

public class Utils {
    /** "+86-13800138000": register, reset password and verify-code requests; null without a number. */
    public static String combinePhone(String countryCode, String phoneNumber) {
        return TextUtils.isEmpty(phoneNumber) ? null : "+" + countryCode.replace("+", "") + "-" + phoneNumber;
    }

    /** "+8613800138000": the sign-in token of a phone credential; null without a number. */
    public static String formatPhoneNumber(String countryCode, String phoneNumber) {
        return TextUtils.isEmpty(phoneNumber) ? null : "+" + countryCode.replace("+", "") + phoneNumber;
    }

    /** The registered login component of that provider id, or null. */
    public static AuthApi getAuthApi(int providerId) {
        for (String name : AGConnectApi.getInstance().getComponents(AuthApi.class)) {
            AuthApi api = AGConnectApi.getInstance().getObject(AuthApi.class, name);
            if (api != null && api.providerId() == providerId) {
                return api;
            }
        }
        return null;
    }
}
