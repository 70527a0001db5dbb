/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): the members AGConnectAuthImpl
 * and VerifyCodeResultImpl use. getMsgByCode knows the codes the in-source auth code raises; the codes
 * from ACCOUNT_PHONE_EMPTY on are the sign-in stand-in's own (AuthBackend), one per failure the code
 * names no code for.
 */
package com.huawei.agconnect.auth;

import com.huawei.agconnect.auth.internal.server.response.BaseResponse;

import java.util.HashMap;
import java.util.Map;

public class AGCAuthException extends Exception {
    public static final int ACCOUNT_PHONE_EMPTY = 203819001;
    public static final int VERIFY_CODE_WRONG = 203819002;
    public static final int ACCOUNT_NOT_REGISTERED = 203819003;
    public static final int PASSWORD_WRONG = 203819004;
    public static final int ACCOUNT_ALREADY_REGISTERED = 203819005;
    public static final int TOKEN_INVALID = 203819006;
    public static final int PROVIDER_NOT_SUPPORTED = 203819007;

    private static final Map<Integer, String> MESSAGES = new HashMap<>();

    static {
        MESSAGES.put(2, "no user signed in");
        MESSAGES.put(5, "already sign in a user");
        MESSAGES.put(6, "verify code can not be null or empty");
        MESSAGES.put(7, "verify code can not be null or empty");
        MESSAGES.put(100, "login cancel by user");
        MESSAGES.put(101, "this login mode not supported");
        MESSAGES.put(203817223, "email can not be null or empty");
        MESSAGES.put(203818068, "newPassword can not be null or empty");
        MESSAGES.put(ACCOUNT_PHONE_EMPTY, "phone number can not be null or empty");
        MESSAGES.put(VERIFY_CODE_WRONG, "verify code is wrong or expired");
        MESSAGES.put(ACCOUNT_NOT_REGISTERED, "account not registered");
        MESSAGES.put(PASSWORD_WRONG, "password is wrong");
        MESSAGES.put(ACCOUNT_ALREADY_REGISTERED, "account already registered");
        MESSAGES.put(TOKEN_INVALID, "access token is invalid");
        MESSAGES.put(PROVIDER_NOT_SUPPORTED, "this provider can not sign in here");
    }

    private final int code;

    public AGCAuthException(String message, int code) {
        super(message);
        this.code = code;
    }

    /** A failed server answer. */
    public AGCAuthException(BaseResponse response) {
        this(response.getMessage(), response.getCode());
    }

    public static String getMsgByCode(int code) {
        String msg = MESSAGES.get(code);
        return msg != null ? msg : "auth error " + code;
    }

    public int getCode() {
        return code;
    }
}
