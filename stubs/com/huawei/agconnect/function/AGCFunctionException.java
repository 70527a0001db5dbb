/*
 * Stand-in for the AGConnect cloud function client: a failed call, with an HTTP-like code (404: no
 * such function). See AGConnectFunction.
 */
package com.huawei.agconnect.function;

public class AGCFunctionException extends Exception {
    private final int code;

    public AGCFunctionException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
