/*
 * Stand-in for the vendor's internal auth request class of this name (not served): asking for a verify code sent
 * to an email or a phone (VerifyCodeResultImpl).
 */
package com.huawei.agconnect.auth.internal.server.request;

public class VerifyCodeRequest {
    private String email;
    private String phone;
    private int action;
    private String lang;
    private int sendInterval;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setSendInterval(int sendInterval) {
        this.sendInterval = sendInterval;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public int getAction() {
        return action;
    }

    public String getLang() {
        return lang;
    }

    public int getSendInterval() {
        return sendInterval;
    }
}
