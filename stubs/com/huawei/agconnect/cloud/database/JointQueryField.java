/*
 * Stand-in for the Cloud DB SDK field condition interface (the SDK is not served here).
 */
package com.huawei.agconnect.cloud.database;

/** A step comparing a field with a value. */
interface JointQueryField extends JointQuery {
    /** Binds the value(s) to the request's placeholders, in order. */
    void bindArgs(FetchRequest request);

    /** The value as written into the JSON condition. */
    Object getValue();
}
