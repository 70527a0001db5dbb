/*
 * Stand-in for the storage SDK's string helper (not served here).
 */
package com.huawei.agconnect.cloud.storage.internal.common.utils;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
