/*
 * Stand-in for the Cloud DB SDK object list checks (the SDK is not served here).
 */
package com.huawei.agconnect.cloud.database;

import java.util.List;

final class CloudDBZoneObjectUtil {
    private CloudDBZoneObjectUtil() {
    }

    /** True when every object of the list is of one object type (an empty list is). */
    static boolean isSameObjectType(List<? extends CloudDBZoneObject> objects) {
        String typeName = null;
        for (CloudDBZoneObject object : objects) {
            if (object == null || (typeName != null && !typeName.equals(object.getObjectTypeName()))) {
                return false;
            }
            typeName = object.getObjectTypeName();
        }
        return true;
    }

    static boolean isSingleObjectType(List<? extends CloudDBZoneObject> objects) {
        return isSameObjectType(objects);
    }
}
