/*
 * Stand-in for the AGConnect cloud function client: the answer of a call (see AGConnectFunction).
 */
package com.huawei.agconnect.function;

public final class FunctionResult {
    private final String value;

    FunctionResult(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
