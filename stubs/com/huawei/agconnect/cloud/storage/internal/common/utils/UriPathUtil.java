/*
 * Stand-in for the storage SDK's object path helper (not served here).
 */
package com.huawei.agconnect.cloud.storage.internal.common.utils;

import android.net.Uri;

public final class UriPathUtil {
    private UriPathUtil() {
    }

    /** Drops leading slashes and folds repeated ones: "//a//b/" gives "a/b/". */
    public static String normalizePath(String path) {
        return path.trim().replaceAll("/{2,}", "/").replaceFirst("^/", "");
    }

    /** Percent-encodes each segment of the path, keeping its slashes. */
    public static String encodePath(String path) {
        return Uri.encode(path, "/");
    }

    /** An object path as it is appended to a reference's Uri: normalized, then encoded. */
    public static String normalizeAndEncodePath(String path) {
        return encodePath(normalizePath(path));
    }
}
