/*
 * Stand-in for the vendor's AGConnect auth class of this name (not served): the members VerifyCodeResultImpl
 * reads, and a constructor for the screens that ask for a code.
 */
package com.huawei.agconnect.auth;

/** What a verify code is asked for: the action, the language of the message and the send interval (s). */
public class VerifyCodeSettings {
    public static final int ACTION_REGISTER_LOGIN = 1;
    public static final int ACTION_RESET_PASSWORD = 2;

    private final int action;
    private final String lang;
    private final int sendInterval;

    public VerifyCodeSettings(int action, String lang, int sendInterval) {
        this.action = action;
        this.lang = lang;
        this.sendInterval = sendInterval;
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

    public interface OnVerifyCodeCallBack {
        void onVerifySuccess(String shortestInterval, String validityPeriod);

        void onVerifyFailure(Exception e);
    }
}
