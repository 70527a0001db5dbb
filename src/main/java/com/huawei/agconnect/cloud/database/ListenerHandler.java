/*
 * Wraps a native snapshot-listener registration so it can be removed once. remove unregisters
 * natively if the handle is set, notifies the callback, then zeroes the handle.
 */
package com.huawei.agconnect.cloud.database;

public class ListenerHandler {
    private static final String TAG = "ListenerHandler";

    private static final Object LOCK = new Object();

    private String mRegionName;

    private long nativeNSHandle;

    private String registerId;

    private ListenerHandler.CallBack callBack;

    public interface CallBack {
        void onRemoved(ListenerHandler registration);
    }

    private ListenerHandler() {
        callBack = null;
    }

    private native void nativeUnRegisterSnapshot(long nsHandle, String registrationId);

    public ListenerHandler(String regionName, long nsHandle, String registerId,
                           CallBack callBack) {
        this.mRegionName = regionName;
        this.nativeNSHandle = nsHandle;
        this.registerId = registerId;
        this.callBack = callBack;
    }

    /**
     * The lock is static, so removals on all handlers are serialized. A second call finds the
     * handle at zero and the callback null, and does nothing.
     */
    public void remove() {
        synchronized (LOCK) {
            if (nativeNSHandle != 0) {
                nativeUnRegisterSnapshot(nativeNSHandle, registerId);
            }
            if (callBack != null) {
                callBack.onRemoved(this);
                callBack = null;
            }
            nativeNSHandle = 0;
        }
    }
}
