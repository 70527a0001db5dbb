/*
 * Stand-in for the Cloud DB SDK snapshot listener (the SDK is not served here).
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

public interface OnSnapshotListener<T extends CloudDBZoneObject> {
    /** Called with the new result of a subscribed query, or with the error that ended it. */
    void onSnapshot(CloudDBZoneSnapshot<T> snapshot, AGConnectCloudDBException e);
}
