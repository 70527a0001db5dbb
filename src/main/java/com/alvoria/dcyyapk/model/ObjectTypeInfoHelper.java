/*
 * Builds the schema description handed to the Cloud DB library: a format version, an object type
 * version and the list of record classes. Each call returns a fresh ObjectTypeInfo, so no state is
 * shared between callers.
 */
package com.alvoria.dcyyapk.model;

import com.huawei.agconnect.cloud.database.CloudDBZoneObject;
import com.huawei.agconnect.cloud.database.ObjectTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ObjectType information auxiliary class
 */
public final class ObjectTypeInfoHelper {
    private static final int FORMAT_VERSION = 2;
    private static final int OBJECT_TYPE_VERSION = 23;

    /**
     * Retrieve ObjectType definition
     *
     * @return ObjectTypeInfo
     */
    public static ObjectTypeInfo getObjectTypeInfo() {
        ObjectTypeInfo objectTypeInfo = new ObjectTypeInfo();
        objectTypeInfo.setFormatVersion(FORMAT_VERSION);
        objectTypeInfo.setObjectTypeVersion(OBJECT_TYPE_VERSION);
        List<Class<? extends CloudDBZoneObject>> types = new ArrayList<>();
        // Only the classes added here go into the object type list, which names ten classes. A
        // record class left out of it is not part of this description.
        Collections.addAll(types, UserStampCollection.class, DcyyVersion.class, UserRouteCollection.class, UserInfo.class, RouteShareNew.class, UserFeedback.class, ReportList.class, StampInfoNew.class, RouteShareReport.class, AdControl.class);
        objectTypeInfo.setObjectTypes(types);

        return objectTypeInfo;
    }
}
