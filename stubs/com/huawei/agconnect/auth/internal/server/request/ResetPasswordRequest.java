/*
 * Stand-in for the vendor's internal auth request class of this name (not served): a new password for an email
 * (type 12) or phone (type 11) account, with the verify code sent there.
 */
package com.huawei.agconnect.auth.internal.server.request;

public class ResetPasswordRequest {
    private final String account;
    private final String verifyCode;
    private final String newPassword;
    private final int type;

    public ResetPasswordRequest(String account, String verifyCode, String newPassword, int type) {
        this.account = account;
        this.verifyCode = verifyCode;
        this.newPassword = newPassword;
        this.type = type;
    }

    public String getAccount() {
        return account;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public int getType() {
        return type;
    }
}
