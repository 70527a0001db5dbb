/*
 * Stand-in for the storage SDK's exception for a read from a canceled download (not served here).
 */
package com.huawei.agconnect.cloud.storage.core;

import java.io.IOException;

public class CancelException extends IOException {
    public CancelException() {
        super("the task was canceled");
    }
}
