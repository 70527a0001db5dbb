/*
 * Stand-in for the vendor's internal auth response class of this name (not served): what every answer of the
 * sign-in service carries: code 0 for success, else an auth error code and its message (read by
 * AGCAuthException(response)). Written by the AuthBackend stand-in.
 */
package com.huawei.agconnect.auth.internal.server.response;

public class BaseResponse {
    private int code;
    private String message;

    public boolean isSuccess() {
        return code == 0;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
