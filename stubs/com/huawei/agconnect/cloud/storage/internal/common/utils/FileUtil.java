/*
 * Stand-in for the storage SDK's file helper (not served here).
 */
package com.huawei.agconnect.cloud.storage.internal.common.utils;

import java.io.File;
import java.io.IOException;

public final class FileUtil {
    private FileUtil() {
    }

    /** The length of the file at path (0 when there is none yet): the bytes a download already wrote. */
    public static long getFileLength(String path) throws IOException {
        if (path == null) {
            throw new IOException("no file path");
        }
        return new File(path).length();
    }
}
