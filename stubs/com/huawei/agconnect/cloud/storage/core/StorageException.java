/*
 * Stand-in for the storage SDK's exception (not served here): a failed storage task, with the error code the
 * code gives (11001 failed, 11010 canceled, 11013 empty answer), the HTTP status and the request id.
 */
package com.huawei.agconnect.cloud.storage.core;

public class StorageException extends Exception {
    private StorageException(String message, Throwable cause) {
        super(message, cause);
    }

    public static StorageException fromErrorStatus(int errorCode) {
        return fromErrorAndRequestId(errorCode, null);
    }

    public static StorageException fromErrorAndRequestId(int errorCode, String requestId) {
        return new StorageException(describe(errorCode) + " (error " + errorCode + ", request " + requestId + ")",
            null);
    }

    public static StorageException fromHttpCodeAndRequestId(int httpCode, int errorCode, String requestId) {
        String reason = httpCode == 0 ? "the storage server can't be reached" : "the storage server answered " + httpCode;
        return new StorageException(reason + " (error " + errorCode + ", request " + requestId + ")", null);
    }

    public static StorageException fromException(Exception cause) {
        return new StorageException(cause.getMessage(), cause);
    }

    private static String describe(int errorCode) {
        switch (errorCode) {
            case 11010:
                return "the task was canceled";
            case 11013:
                return "the storage server sent an empty answer";
            default:
                return "the task failed";
        }
    }
}
