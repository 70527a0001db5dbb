/*
 * Stand-in for the Cloud DB SDK query step interface (the SDK is not served here): each builder call makes one
 * step and appends it to the fetch request.
 */
package com.huawei.agconnect.cloud.database;

interface JointQuery {
    /** Adds this step to the request. Every step overrides this or apply(). */
    default void appendToRequest(FetchRequest request) {
        apply(request);
    }

    default void apply(FetchRequest request) {
        appendToRequest(request);
    }

    /** Checks the step before it is recorded: resolves its field. */
    default void validate() {
        prepareField();
    }

    default void prepareField() {
    }
}
