/*
 * Stand-in for the storage SDK's argument checks (not served here).
 */
package com.huawei.agconnect.cloud.storage.internal.common.detection;

import java.util.List;

public final class PreDetection {
    private PreDetection() {
    }

    public static void checkNotNull(Object value) {
        checkNotNull(value, "value must not be null.");
    }

    public static void checkNotNull(Object value, String message) {
        if (value == null) {
            throw new NullPointerException(message);
        }
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkNotEmpty(String value, String message) {
        checkArgument(value != null && !value.isEmpty(), message);
    }

    public static void checkNotEmpty(List<?> value, String message) {
        checkArgument(value != null && !value.isEmpty(), message);
    }
}
