/*
 * Stand-in for the vendor's internal auth response class of this name (not served): the account part of a
 * sign-in or register answer, copied into AGConnectDefaultUser.
 */
package com.huawei.agconnect.auth.internal.server.response;

public class UserInfo {
    private final String uid;
    private final String displayName;
    private final String email;
    private final String phone;
    private final int passwordSetted;

    public UserInfo(String uid, String displayName, String email, String phone, int passwordSetted) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.phone = phone;
        this.passwordSetted = passwordSetted;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getPasswordSetted() {
        return passwordSetted;
    }
}
