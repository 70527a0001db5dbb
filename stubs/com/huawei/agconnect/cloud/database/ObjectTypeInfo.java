/*
 * Stand-in for the Cloud DB SDK object type description (the SDK is not served here): what createObjectType
 * registers.
 */
package com.huawei.agconnect.cloud.database;

import java.util.ArrayList;
import java.util.List;

public class ObjectTypeInfo {
    private int formatVersion;

    private long objectTypeVersion;

    private List<Class<?>> objectTypes;

    public int getFormatVersion() {
        return formatVersion;
    }

    public void setFormatVersion(int formatVersion) {
        this.formatVersion = formatVersion;
    }

    public long getObjectTypeVersion() {
        return objectTypeVersion;
    }

    public void setObjectTypeVersion(long objectTypeVersion) {
        this.objectTypeVersion = objectTypeVersion;
    }

    public List<Class<?>> getObjectTypes() {
        return objectTypes;
    }

    public void setObjectTypes(List<Class<? extends CloudDBZoneObject>> objectTypes) {
        this.objectTypes = objectTypes == null ? null : new ArrayList<Class<?>>(objectTypes);
    }
}
