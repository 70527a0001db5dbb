/*
 * Stand-in for the Cloud DB SDK collection helper (the SDK is not served here).
 */
package com.huawei.agconnect.cloud.database;

final class CollectionUtils {
    private CollectionUtils() {
    }

    /** A hash capacity that holds the given number of elements without rehashing (load factor 0.75). */
    static int getInitialCapacity(int size) {
        return (int) (size / 0.75F) + 1;
    }
}
