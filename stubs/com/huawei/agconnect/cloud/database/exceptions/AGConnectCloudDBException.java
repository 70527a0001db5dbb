/*
 * Stand-in for the Cloud DB SDK exception (the SDK is not served here): an error of the database with its code.
 */
package com.huawei.agconnect.cloud.database.exceptions;

/** An error reported by Cloud DB; the code tells its kind (see ErrorCode). */
public class AGConnectCloudDBException extends Exception {
    private final int code;

    public AGConnectCloudDBException(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
