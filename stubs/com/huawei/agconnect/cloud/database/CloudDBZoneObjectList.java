/*
 * Stand-in for the Cloud DB SDK result list (the SDK is not served here): the objects a query returned, in order.
 * The engine fills it, known by its handle, with records that are read back into objects as they arrive.
 */
package com.huawei.agconnect.cloud.database;

import com.huawei.agconnect.cloud.database.exceptions.AGConnectCloudDBException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class CloudDBZoneObjectList<T extends CloudDBZoneObject> {
    private static final AtomicLong LAST_HANDLE = new AtomicLong();

    /** Lists made for a query and not yet taken by the engine. */
    private static final Map<Long, CloudDBZoneObjectList<?>> UNFILLED_LISTS = new ConcurrentHashMap<>();

    private final long objectListHandle = LAST_HANDLE.incrementAndGet();

    private final List<T> objects = new ArrayList<>();

    private int position = 0;

    CloudDBZoneObjectList(String regionName, long fetchHandle) {
        UNFILLED_LISTS.put(objectListHandle, this);
    }

    /** The list known by a handle, for the engine to fill; null when unknown or already taken. */
    static CloudDBZoneObjectList<?> take(long objectListHandle) {
        return UNFILLED_LISTS.remove(objectListHandle);
    }

    long getObjectListHandle() {
        return objectListHandle;
    }

    /** Reads one record of the result into an object of the given type, then frees the record. */
    void add(Class<? extends CloudDBZoneObject> objectType, ObjectData record) throws AGConnectCloudDBException {
        try {
            @SuppressWarnings("unchecked")
            T object = (T) CloudDBZoneObject.fromObjectData(objectType, record);
            objects.add(object);
        } finally {
            record.destroy();
        }
    }

    public int size() {
        return objects.size();
    }

    public T get(int index) {
        return objects.get(index);
    }

    public boolean hasNext() {
        return position < objects.size();
    }

    public T next() throws AGConnectCloudDBException {
        if (!hasNext()) {
            throw new AGConnectCloudDBException("There is no more object in the list.",
                ErrorCode.NO_MORE_OBJECTS.getCode());
        }
        return objects.get(position++);
    }

    void release() {
        objects.clear();
        position = 0;
    }
}
