/*
 * Stand-in for the Cloud DB SDK query snapshot (the SDK is not served here): the result list of one query and
 * where it came from.
 */
package com.huawei.agconnect.cloud.database;

public class CloudDBZoneSnapshot<T extends CloudDBZoneObject> {
    private CloudDBZoneObjectList<T> snapshotObjects;

    private boolean isFromCloud;

    private boolean hasPendingWrites;

    CloudDBZoneSnapshot() {
    }

    void setSnapshotObjects(CloudDBZoneObjectList<T> snapshotObjects) {
        this.snapshotObjects = snapshotObjects;
    }

    public CloudDBZoneObjectList<T> getSnapshotObjects() {
        return snapshotObjects;
    }

    void setIsFromCloud(boolean isFromCloud) {
        this.isFromCloud = isFromCloud;
    }

    void setHasPendingWrites(boolean hasPendingWrites) {
        this.hasPendingWrites = hasPendingWrites;
    }

    /** Drops the result; the list is empty afterwards. */
    public void release() {
        if (snapshotObjects != null) {
            snapshotObjects.release();
        }
    }
}
