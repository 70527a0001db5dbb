/*
 * Stand-in for the Cloud DB SDK error codes (the SDK is not served here): the code CloudDBZone tests and the ones
 * the local engine (LocalCloudDB) reports. The numbers are this stand-in's own.
 */
package com.huawei.agconnect.cloud.database;

enum ErrorCode {
    /** A query needs an index the object type does not have. */
    INDEX_NOT_FOUND(1),
    /** The object type was not created by createObjectType. */
    OBJECT_TYPE_NOT_FOUND(2),
    /** The zone, its config or a query handle is not open. */
    INVALID_HANDLE(3),
    /** A record, condition or call the engine cannot accept. */
    INVALID_ARGUMENT(4),
    /** next() was called after the last object of a result. */
    NO_MORE_OBJECTS(5);

    private final int code;

    ErrorCode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
